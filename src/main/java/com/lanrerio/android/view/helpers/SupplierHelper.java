/*
 * Plain holder grouping an image, a text and a button view so they can be passed together.
 */
package com.lanrerio.android.view.helpers;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class SupplierHelper {
    public ImageView imageView;
    public TextView textView;
    public Button button;
}
