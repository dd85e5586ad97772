/*
 * Opens a store page named by a string resource, building links for Amazon, an alternative market,
 * or Google Play according to which market MarketLauncher reports. Each branch passes an
 * app-scheme link and a web link to openMarketLink.
 */
package com.weldenia.kitablhob2017;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

public class Market79569 {

	public void runIntent(Context context) {

		CharSequence subLink;
		String appLocation = "unknown";
		
		Resources res = (context.getApplicationContext()).getResources();
		subLink = res.getString(R.string.Market79569_sublink);
				
		if (MarketLauncher.isAmazonMarket())
		{
			appLocation = MarketLauncher.extractAppId((String) subLink);
			// An empty id means the sublink held nothing usable, so a toast is shown instead.
			if (appLocation.length()>0)
			{

				MarketLauncher.openMarketLink(context, "amzn://apps/"+appLocation,  "http://www.amazon.com/gp/mas/dl/"+appLocation);
			}
			else
			{
				Toast.makeText(context, R.string.unable_to_open_market_link ,
						Toast.LENGTH_SHORT).show();
			}
		}
		else if (MarketLauncher.isAlternativeMarket())
		{
			appLocation = MarketLauncher.resolveAlternativeMarketLink(context, (String) subLink);
			// A null or empty resolved link opens nothing and shows no message.
			if (appLocation!=null && !appLocation.equals(""))
				MarketLauncher.openMarketLink(context, appLocation,  appLocation);
		}
		else
		{
			// Play Store web links for "details?" and "developer?" sublinks live under "apps/"
			MarketLauncher.openMarketLink(context, "market://"+subLink, "http://play.google.com/store/"+((subLink.toString().startsWith("details?") || subLink.toString().startsWith("developer?"))?"apps/":"")+subLink);
		}
    
    
	}


}
