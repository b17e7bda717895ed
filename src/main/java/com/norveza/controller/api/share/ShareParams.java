/*
 * Plain holder of share fields: an enabled flag plus title, content, description, image and URL.
 */
package com.norveza.controller.api.share;

public class ShareParams {
    public boolean shareEnabled;
    public String shareTitle;
    public String shareContent;
    public String shareDesc;
    public String shareImage;
    public String shareUrl;
}
