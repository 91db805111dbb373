/*
 * Loads a district's list, big or small image for a plan snapshot into an ImageView with Picasso,
 * falling back to a bundled sample image. The URL is the base prefix plus the file name stored on
 * the district. The sample is shown directly when the snapshot, agency or district is missing or
 * the name is empty, and through Picasso's error() when the download fails. The small image is
 * cropped to a circle and uses a circular sample.
 */
package com.elverex.helper;

import android.content.Context;
import android.widget.ImageView;

import com.elverex.R;
import com.elverex.SystemConstant;
import com.elverex.model.PlanSnapshot;
import com.elverex.ui.widget.CircleTransform;
import com.squareup.picasso.Picasso;

public class PlanSnapshotImageHelper {
	
	/**
	 * The scheme part is the name() of the API_SCHEME constant.
	 */
	private static final String BASE_URL_IMAGE = SystemConstant.API_SCHEME.name()+"://media-server.example/Upload/";
	
	public static void loadImgList(Context context, ImageView img, PlanSnapshot planSnapshot){
		if(hasDistrict(planSnapshot) && isNotEmpty(planSnapshot.getAgency().getDistrict().getImageList()))
			Picasso.get().load(BASE_URL_IMAGE+planSnapshot.getAgency().getDistrict().getImageList()).error(R.drawable.image_sample).into(img);
		else
			img.setImageResource(R.drawable.image_sample);
	}
	
	public static void loadImgBig(Context context, ImageView img, PlanSnapshot planSnapshot){
		if(hasDistrict(planSnapshot) && isNotEmpty(planSnapshot.getAgency().getDistrict().getImageBig()))
			Picasso.get().load(BASE_URL_IMAGE+planSnapshot.getAgency().getDistrict().getImageBig()).error(R.drawable.image_sample).into(img);
		else
			img.setImageResource(R.drawable.image_sample);
	}
	
	public static void loadImgSmall(Context context, ImageView img, PlanSnapshot planSnapshot){
		if(hasDistrict(planSnapshot) && isNotEmpty(planSnapshot.getAgency().getDistrict().getImageSmall()))
			Picasso.get().load(BASE_URL_IMAGE+planSnapshot.getAgency().getDistrict().getImageSmall()).error(R.drawable.image_sample_circle).transform(new CircleTransform()).into(img);
		else
			img.setImageResource(R.drawable.image_sample_circle);
	}
	
	private static boolean hasDistrict(PlanSnapshot planSnapshot){
		return planSnapshot!=null && planSnapshot.getAgency()!=null && planSnapshot.getAgency().getDistrict()!=null;
	}
	
	private static boolean isNotEmpty(String str){
		// The literal text "null" counts as empty, just as null and the empty string do.
		return str!=null && str.length()>0 && !str.equals("null");
	}

}
