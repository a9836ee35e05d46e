/*
 * Keeps a process-wide static list of banner ads and hands them out in rotation. LoadAds asks
 * ServiceHelper for banners of location 15 and, on success, swaps in the returned list. getNextAd
 * cycles through whichever list is current using the shared index, and getHtml wraps one image URL
 * in a minimal page.
 */
package com.elvavex.app.webservice;

import com.elvavex.app.logic.model.BannerItem;
import com.elvavex.app.logic.model.BannerResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AdManager {
    public static int index=0;
    private static int AdLocationID =15;
    /**
     * Starts empty, so getNextAd returns null until a load has succeeded.
     */
    public static List<BannerItem> Ads = new ArrayList<BannerItem>();
    public static void LoadAds(){
        ServiceHelper.getInstance().getBanner(AdLocationID,50,new Callback<BannerResponse>() {
            @Override
            public void success(BannerResponse bannerResponse, Response response) {
                if(bannerResponse!= null && bannerResponse.data!= null && bannerResponse.data.size()>0){
                    // The list is replaced only by a non-empty result, so an empty reply or a
                    // failed call keeps the ads already loaded.
                    Ads = bannerResponse.data;
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }
    public static BannerItem getNextAd(){
        if(Ads.size()==0){
            return null;
        }else{
            // the list may have been replaced by a shorter one since the last call
            index = index%Ads.size();
            BannerItem item =  Ads.get(index);
            // Round robin: with three ads and index 2, item 2 is returned and index wraps back to
            // 0.
            index = (index+1)%Ads.size();
            return item;
        }
    }

    /**
     * The image is stretched to the full body width with auto height, which keeps its aspect
     * ratio, and all margins and padding are zeroed so it fills the view.
     */
    public static String getHtml(String imgUrl) {
        String html = "<html>\n" +
                "<head lang=\"en\">\n" +
                "    <meta charset=\"UTF-8\">\n" +
                "    <style>\n" +
                "        body {\n" +
                "            width: 100%;\n" +
                "            height: auto;\n" +
                "            padding: 0;\n" +
                "            margin: 0;\n" +
                "        }\n" +
                "        img{\n" +
                "            width: 100%;\n" +
                "            height: auto;\n" +
                "            padding: 0;\n" +
                "            margin: 0;\n" +
                "        }\n" +
                "\n" +
                "    </style>\n" +
                "</head>\n" +
                "<body>\n" +
                "<img  src=\""+imgUrl+"\" />\n" +
                "</body>\n" +
                "</html>";
        return html;
    }
}
