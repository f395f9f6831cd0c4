/*
 * Builds a one-entry upload map from a file, pairing a body whose content type is guessed from the
 * name with a key that embeds the filename.
 */
package com.chen.network.signing;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.IdentityHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RequestBodyUtil {

    private static String getContentType(String fileName) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentType = fileNameMap.getContentTypeFor(fileName);
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        return contentType;
    }

    public static Map<String, RequestBody> buildFileParts(File file) {
        IdentityHashMap map = new IdentityHashMap();
        // A null file yields an empty map.
        if (file == null) {
            return map;
        }

        RequestBody body =  RequestBody.create(MediaType.parse(getContentType(file.getName())), file);

        // For a.jpg the key ends in filename="a.jpg.png, while the content type was guessed from
        // a.jpg.
        String partKey = "file\"; filename=\"" + (file.getName()+".png");
        map.put(partKey, body);
        return map;
    }
}
