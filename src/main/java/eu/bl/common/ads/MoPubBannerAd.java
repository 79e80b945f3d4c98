/*
 * Provides the MoPub banner for BannerAd: addAdTo builds a MoPubView for the remembered activity,
 * places it with layoutAd and keeps only a weak reference to it, while clearView runs the view's
 * own cleanup before the base release.
 */
package eu.bl.common.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubView;

import eu.brisarex.base.ScreenApplication;

import java.lang.ref.WeakReference;

//
// A class for showing advertisements at the bottom of the screen through MoPub service
//
public class MoPubBannerAd extends BannerAd {
	
	protected boolean addAdTo( ViewGroup contentView) {
		
		try {
			MoPubView adView = new MoPubView( (Context)activityRef.get());

			layoutAd( contentView, adView);
			adView.setAdUnitId( ScreenApplication.instance.bannerAdUnitId);
			
			adView.b();
			adViewRef = new WeakReference( adView);
		}
		catch( Throwable t) {
			// A failure leaves no reference, so detach then has no view to remove or clear.
			adViewRef = null;
		}

		return true;
	}
	
	public void clearView( View av) {

		try {
			if ( av instanceof MoPubView)
				((MoPubView)av).c();
		} catch( Throwable t) {
		}
		super.clearView( av);
	}

	
}
