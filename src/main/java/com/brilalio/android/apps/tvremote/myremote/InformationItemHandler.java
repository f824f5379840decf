package com.brilalio.android.apps.tvremote.myremote;

import android.util.Log;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds one InformationItem per <item> element and appends it to the given list. The no-argument
 * constructor leaves the list null, so setListItem must be called before an item ends.
 */
public class InformationItemHandler extends DefaultHandler {
	private static final String TAG = "InformationItemHandler";
	private List<InformationItem> ListItem;  
	private InformationItem item;
	private String currentTag;
	private String currentText = "";
	public InformationItemHandler() {};
	public InformationItemHandler(List<InformationItem> listitem) {
	    this.ListItem = listitem;
	  }
	 // 处理xml内容标签内的文本内容
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text inside id, title or url replaces the value taken from the item's attributes. item
		// must already exist, so these tags are expected only inside an <item>. The parser may
		// hand one text over in several pieces, so the pieces of the element are joined.
		currentText += new String(ch, start, length);
		if("id".equals(currentTag)){
			item.setId(currentText);
	        Log.i(TAG,"id="+item.getId());    
		}
		else if("title".equals(currentTag)){
			item.setTitle(currentText);
	        Log.i(TAG,"title="+item.getTitle());    
		}
		else if("url".equals(currentTag)){
			item.setUrl(currentText);
	        Log.i(TAG,"url="+item.getUrl());    
		}

		super.characters(ch, start, length);
	}
	 // 结束xml文档节点
	@Override
	public void endDocument() throws SAXException {
        Log.i(TAG,"endDocument");      
		super.endDocument();
	}
	 // 结束标签
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		currentTag="";		// 这里清空是为防止 item 标签外得标签被当作 item 标签处理
        // Matching is on localName, which the parser fills only when it is namespace-aware.
        if ("item".equals(localName)) {  
           ListItem.add(item);  
          Log.i(TAG,"a new element");      
        }  
		super.endElement(uri, localName, qName);
	}
	@Override
	public void startDocument() throws SAXException {
		Log.i(TAG,"startDocument");
		super.startDocument();
	}
	 // 开始标签,先于 characters 函数执行  
	 @Override  
	    public void startElement(String uri, String localName, String qName,  
	            Attributes attributes) throws SAXException {
		 Log.i(TAG,"startElement--->"+localName);  
		 currentTag=localName;
		 currentText="";
		 Log.i(TAG,"startElement--->1");      
		        if ("item".equals(localName)) {
		          Log.i(TAG,"startElement--->2.0");      
		          item=new InformationItem();
		          Log.i(TAG,"startElement--->2.1");      
		          item.setId(attributes.getValue("id"));
		          Log.i(TAG,"startElement--->2.2");      
		          item.setTitle(attributes.getValue("title"));
		          Log.i(TAG,"startElement--->2.3");      
		          // An element without a url attribute has a null URL.
		          if(attributes.getIndex("url") >= 0){
		        	  item.setUrl(attributes.getValue("url"));		        	  
		          }else{
		        	  item.setUrl(null);
		          }
		          Log.i(TAG,"startElement--->2.4");      
		        }
		        super.startElement(uri, localName, qName, attributes);  
	    }
	
	public List<InformationItem> getListItem() {  
	    return ListItem;  
	  }  
	  
	  public void setListItem(List<InformationItem> listitem) {  
	    this.ListItem = listitem;  
	  }  

}
