package com.brilalio.android.apps.tvremote.myremote;

public class InformationItem {
	private static final String prefile="file:///android_asset/";
	private String Id=null;
	private String title=null;
	private String iUrl=null;

	public InformationItem(){
	};
	public InformationItem(String id, String title, String iUrl){
		this.Id=id;
		this.title=title;
		if(iUrl!=null){
			this.iUrl=prefile.concat(iUrl);
		}else{
			this.iUrl=null;
		};

	}
	public String getId(){
		return this.Id;
	}
	public String getTitle(){
		return this.title;
	}
	public String getUrl(){
		return this.iUrl;
	}
	public void setId(String id){
		this.Id=id;
	}

	public void setTitle(String title){
		this.title=title;
	}

	/**
	 * A null URL stays null rather than becoming the bare prefix.
	 */
	public void setUrl(String iUrl){
		if(iUrl!=null){
			this.iUrl=prefile.concat(iUrl);
		}else{
			this.iUrl=null;
		};
	}
}
