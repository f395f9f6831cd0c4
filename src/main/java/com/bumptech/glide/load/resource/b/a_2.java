package com.bumptech.glide.load.resource.b;

import com.bumptech.glide.load.e;
import com.bumptech.glide.load.engine.t;
import com.bumptech.glide.load.f;

import java.io.File;

/**
 * Passes a {@link File} through unchanged as a resource.
 */
public class a_2 implements f<File, File> {

    /**
     * Accepts every File, whatever the options.
     */
    @Override
    public boolean a(File source, e options) {
        return true;
    }

    @Override
    public t<File> a(File source, int width, int height, e options) {
        // Width, height and options are ignored; the source File is wrapped as is.
        return new b(source);
    }

}
