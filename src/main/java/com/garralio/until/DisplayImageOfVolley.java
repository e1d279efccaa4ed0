/*
 * Loads a remote image into an ImageView through a lazily created singleton and one shared Volley
 * request queue. When the load fails and a non-zero resource id is given, it shows that bundled
 * drawable instead.
 */
package com.garralio.until;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

public class DisplayImageOfVolley {
    private static  DisplayImageOfVolley dImageOfVolley;
    private DisplayImageOfVolley(){}
    /**
     * The instance is created on the first call with no locking, and the same instance is returned
     * afterwards.
     */
    public static DisplayImageOfVolley getInstance(){
        if(dImageOfVolley==null){
            dImageOfVolley=new DisplayImageOfVolley();
        }
        return dImageOfVolley;
    }

    private RequestQueue adimgQueue;

public void DisplayImage(final Context context, String urlImg, final ImageView mImageView, final int loadID){

    // The queue is built once from the application context, so it does not hold the passed
    // Activity and later calls reuse it.
    if (adimgQueue == null) {
        adimgQueue= Volley.newRequestQueue(context.getApplicationContext());
    }
    // A max width and height of 0 ask Volley to decode at full size. ARGB_8888 uses four bytes per
    // pixel, so a 1000x1000 image takes about 4 MB.
    ImageRequest adImageRequest = new ImageRequest(urlImg,
            new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    mImageView.setImageBitmap(response);
                }
            }, 0, 0, Bitmap.Config.ARGB_8888,
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A loadID of 0 means there is no fallback. The cast requires the resource to
                    // be a BitmapDrawable, otherwise it throws ClassCastException.
                    if (loadID!=0){
                        BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(loadID);//转换成drawable
                        Bitmap bitmap = drawable.getBitmap();//转换成bitmap
                        mImageView.setImageBitmap(bitmap);
                        }
                }
            });
    adimgQueue.add(adImageRequest);
    adimgQueue.start();
}
}
