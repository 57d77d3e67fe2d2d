/*
 * Holds the id, name and picture URL of one Facebook user, built either from a Graph API user
 * object or from three plain strings. For a user object, the picture URL starts as the Graph
 * picture endpoint for that id. It is then replaced by the user's "picture" property when that
 * property is a string, or a JSON object with a data url.
 */
package com.bravavo.game.plugin.sns;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONObject;

class FriendModel {

    private String name;
    private String Id;
    private String picture;
    
    public FriendModel(GraphUser user){
    	this.name = user.getName();
    	this.Id = user.getId();
    	this.picture = getPicture(user);
    }
    
	public FriendModel(String _name , String _Id , String _picture){
		this.name = _name;
		this.Id = _Id;
		this.picture = _picture;
	}
	public String getName() {
		return name;
	}
	public String getId() {
		return Id;
	}
	public String getPicture() {
		return picture;
	}
	
	private String getPicture(GraphUser user){
		String picurl = "https://graph.facebook.com/" + user.getId() + "/picture?type=large";
		Object property = user.getProperty("picture");
		if (property instanceof String) {
			picurl = (String) property;
		} else if (property instanceof JSONObject) {
			JSONObject image = (JSONObject) property;
			// The JSONObject is wrapped as a GraphObject and cast to ItemPicture so data.url can
			// be read through typed getters; when data is null, the default endpoint URL is kept.
			ItemPicture itempic = GraphObject.Factory.create(image).cast(ItemPicture.class);
			ItemPictureData data = itempic.getData();
			if (data!=null) {
				picurl = data.getUrl();
			}
		}	
		return picurl;
	}
	
	private interface ItemPicture extends GraphObject {
		public ItemPictureData getData();
	}

	private interface ItemPictureData extends GraphObject  {
		public String getUrl();
	}
	
}
