/*
 * A SAX handler that turns a city-list XML response into an array of CityData.City. getCityData
 * builds a namespace-aware reader bound to this handler, parses the stream and returns the
 * collected cities. startElement sets state for a known leaf tag, the next characters call stores
 * that text and resets state to -1, and the end of each city element appends the current City to
 * citydata. When citiesnum is read, its count is passed to initCity. The result is null when a
 * wservicexml element was opened but not closed.
 */
package com.quasanix.iweather.parce;

import com.quasanix.iweather.data.CityData;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHander_City extends DefaultHandler{
	//state: 当前状态, 标志要取到哪个数据 
	/**取的是city的cid**/
	private static final int cid = 20;
	/**取得是city的cname**/		
	private static final int cname =21;
	/**
	 * State for citiesnum, whose text is the number of cities.
	 */
	private static final int sum = 22;
	/**
	 * States for info and errorflag; their text goes to the public errorinfo and errorflag fields.
	 */
	private static final int error_info = 24;
	private static final int error_flag = 25;
	/**
	 * City being built: created at each city start tag, filled by cid and cname, appended at its
	 * end tag.
	 */
	private CityData.City city;
	private CityData citydata; 
	
	/**
	 * Starts false, so a document with no wservicexml element at all is not treated as broken.
	 */
	private boolean isDataBroken = false; //数据是不是有效的
	/**
	 * -1 means no text is wanted, so whitespace between tags is ignored.
	 */
	private int state = -1;
    /**
     * Integer.parseInt throws NumberFormatException on non-numeric text, and that propagates out
     * of the parse.
     */
    public int city_count;
	public XMLHander_City(){
		super();
	}
	
	public String errorinfo;
	public String errorflag;
	
	/**
	 * Only citydata is renewed (in startDocument); errorinfo, errorflag and state carry over if
	 * the same handler parses again.
	 */
	public CityData.City[] getCityData(InputStream inputstream) throws IOException, SAXException, ParserConfigurationException{
		XMLReader reader = getParser();//得到解析器
		reader.parse(new InputSource(inputstream));
		return isDataBroken ? null:citydata.getCitys();
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {//按当前state把字符数据存到对应字段
		// A parser may split one element's text over several characters calls; only the first
		// chunk is kept because state is reset after it.
		String dataStr = new String(ch, start, length);//当前字符
		super.characters(ch, start, length);
		switch(state){  //取完数据之后,把状态设置为-1
		case cid:
			city.cid = dataStr;
			state = -1;
			break;
		case cname:
			city.cname = dataStr;
			state = -1;
			break;
		case sum:
			// For example "<citiesnum>3</citiesnum>" gives city_count 3 and initCity(3).
			city_count = Integer.parseInt(dataStr);		
			citydata.initCity(city_count);
			state = -1;
			break;
		case error_info:
			errorinfo = dataStr;
			state = -1;
			break;
		case error_flag:
			errorflag = dataStr;
			state = -1;
			break;
		}
	}

	@Override
	public void endDocument() throws SAXException {//文档处理结束
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Fields whose tags were absent keep the values the new City was created with.
		if(localName.equals("city")){ //如果节点已经取完
			citydata.addCity(city);
		}else if(localName.equals("wservicexml")){
			isDataBroken = false;
		}
	}

	@Override
	public void startDocument() throws SAXException {//文档开始,创建一个CityData对象
		super.startDocument();
		citydata = new CityData();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {//当前节点开始
		super.startElement(uri, localName, qName, attributes);
		if(localName.equals("wservicexml")){
			isDataBroken = true;
		}else if(localName.equals("city")){
			// Inner-class instance, so each City is created through the current citydata.
			city = citydata.new City();
		}else if(localName.equals("cid")){
			state = cid;
		}else if(localName.equals("cname")){
			state = cname;
		}else if(localName.equals("citiesnum")){
			state = sum;
		}else if(localName.equals("errorflag")){
			state = error_flag;
		}else if(localName.equals("info")){
			state = error_info;
		}
	}
	private XMLReader getParser()throws SAXException, ParserConfigurationException{
		SAXParserFactory spf = SAXParserFactory.newInstance();
		//元素按localName判断，只有处理命名空间时才有localName（Android默认如此）
		spf.setNamespaceAware(true);
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		try {
			//不解析外部实体
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			//解析器不支持这些特性时保持默认
		}
		// Results accumulate in this object's fields, which getCityData reads after parse returns.
		xr.setContentHandler(this);
		return xr;
	}
}
