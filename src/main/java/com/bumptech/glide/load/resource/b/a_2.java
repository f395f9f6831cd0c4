package com.bumptech.glide.load.resource.b;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.file.FileResource;

import java.io.File;

/**
 * Passes a {@link File} through unchanged as a resource.
 */
public class a_2 implements ResourceDecoder<File, File> {

    /**
     * Accepts every File, whatever the options.
     */
    @Override
    public boolean handles(File source, Options options) {
        return true;
    }

    @Override
    public Resource<File> decode(File source, int width, int height, Options options) {
        // Width, height and options are ignored; the source File is wrapped as is.
        return new FileResource(source);
    }

}
