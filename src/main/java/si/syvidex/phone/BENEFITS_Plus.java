/*
 * Loads the plus image and content string arrays into inherited fields, then runs BENEFITS_Basic's
 * onCreate, so they are set when it runs.
 */
package si.syvidex.phone;

import android.os.Bundle;

public class BENEFITS_Plus extends BENEFITS_Basic
{
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		mThumbsIds=getResources().getStringArray(R.array.benefits_array_image_plus);
		mContentsCommon=getResources().getStringArray(R.array.benefits_array_content_common);
		mContents=getResources().getStringArray(R.array.benefits_array_content_plus);
		
        super.onCreate(savedInstanceState);
    }
}
