/*
 * Carries share content as plain fields that all start as empty strings. They are filled either
 * for a link share with linkImg or for an uploaded local image with uploadImg.
 */
package com.bravavo.game.plugin.sns;

public class Item_SNS_Share {
    String title;
    String title_sub;
    String description;
    String link;
    String linkImg;
    
    String uploadImg;

    public Item_SNS_Share() {
        init();
    }

    protected void init() {
        title= "";
        title_sub= "";
        description= "";
        link= "";
        linkImg= "";
        uploadImg="";
    }
    
    public void init_share_info(String title,String description,String linkImg){
    	this.title = title;
    	this.description = description;
    	this.linkImg = linkImg;
    }
    public void init_share_img(String title,String description,String uploadImg){
    	this.title = title;
    	this.description = description;
    	this.uploadImg = uploadImg;
    }
    /**
     * True when uploadImg is non-empty; init_share_info leaves uploadImg unchanged, so calling it
     * after init_share_img still reports a local image.
     */
    public boolean isShareLocalImg(){//is share "uploadImg" or "linkImg"
    	return uploadImg!=null && !"".equals(uploadImg);
    }
}
