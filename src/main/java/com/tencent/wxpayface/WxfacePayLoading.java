/*
 * A RelativeLayout that, when built from XML attributes, inflates the vs_main_loading layout into
 * itself as its children.
 */
package com.tencent.wxpayface;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.tencent.res.ResourceIds;

public class WxfacePayLoading extends RelativeLayout
{
	public WxfacePayLoading(Context context, AttributeSet attributeSet)
	{

			super(context, attributeSet);
			LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.vs_main_loading, this);


	}
}
