package com.alvinix.cisme.antitheft.data;

import android.widget.ImageView;
import android.widget.ProgressBar;

/** The views of one image list row that ImageLoaderTask fills: the image, tagged with its file, and its progress bar. */
public final class ImageHolder
{
	public ImageView image;
	public ProgressBar progressBar;
}
