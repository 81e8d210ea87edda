/*
 * Keeps one bitmap in a lazily created, process-wide instance for handing an image to the editor.
 * setBitmap stores a mutable ARGB_8888 copy and recycles any earlier one. getBitmapCopy returns a
 * copy and recycles the stored bitmap, and releaseBitmap recycles it.
 */
package com.beldarex;

import android.graphics.Bitmap;

public class EditorBitmapHolder {

    private static EditorBitmapHolder instance;
    private Bitmap bitmap;

    private EditorBitmapHolder(){}

    public static EditorBitmapHolder getInstance(){
        if (instance == null){
            instance = new EditorBitmapHolder();
        }
        return instance;
    }

    public void releaseBitmap(){
        try {
            if (bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle();
            }
        }catch (Exception ex){}
    }

    /**
     * The stored bitmap is recycled but not cleared, so a second call finds it recycled and
     * returns null.
     */
    public Bitmap getBitmapCopy(){
        Bitmap b = null;
        if (bitmap != null && !bitmap.isRecycled()){
            b = bitmap.copy(bitmap.getConfig(), true);
            bitmap.recycle();
        }
        return b;
    }

    public void setBitmap(Bitmap source){

        if (source != null && !source.isRecycled()){

            if (bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle();
                bitmap = null;
            }

            bitmap = source.copy(Bitmap.Config.ARGB_8888, true);

        }
    }

}
