/*
 * Holds one image row's control label and image view for reuse.
 */
package com.fensavio.newslocker.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ImageViewHolder
{
    TextView controlView;
    ImageView imageView;
}
