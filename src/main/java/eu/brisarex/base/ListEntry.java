package eu.brisarex.base;

import android.content.res.Resources;
import android.graphics.Bitmap;

import eu.bl.common.graphics.BitmapManager;
import eu.bl.common.graphics.ItemView;

//
// Holds a text and an image for one list entry
//
public class ListEntry {
	
	public String text;				// Optional description text
	public Bitmap image;

	//
	// Constructor gets the resource id for text and image for items from the list
	//
	public ListEntry( int textId, int imageId) {

		Resources res = ScreenApplication.instance.getResources();

		// An id of 0 leaves the field null.
		if ( textId != 0)
			this.text = res.getString( textId);
		if ( imageId != 0)
			this.image = BitmapManager.getBitmap( imageId);
	}

	//
	// Applies the text and image to the given view
	//
	public void applyTo( ItemView v) {
		
		// A null view is ignored. A null text or image is passed on as is.
		if ( v != null) {
			v.setMainText0( this.text);
			v.setMainImage(this.image);
		}
	}

}
