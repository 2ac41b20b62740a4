/*
 * A SAX handler that fills one WeatherData from a weather XML response: current values in wtoday
 * and day and night forecast values in sixday. getWD opens a URL or takes a stream, parses it with
 * a namespace-aware reader bound to this handler, prints any checked exception and returns wdata
 * only if </wservicexml> was seen. startElement selects a target through state for leaf tags and
 * sets index and isday for the d1 to d7 and n1 containers. characters writes the text into the
 * target and resets state to -1, and endElement switches between day and night as containers
 * close. The WeatherData built in the constructor is reused on every call.
 */
package com.quasanix.iweather.parce;

import com.quasanix.iweather.Lunar;
import com.quasanix.iweather.data.WeatherData;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHander_Weather extends DefaultHandler{	
    /**
     * Each code is chosen in startElement by the tag of the same name; error_flag and error_info
     * come from errorflag and errorinfo.
     */
    private static final int cityname = 0;
    private static final int skdate = 1;
    private static final int holiday = 2;
    private static final int lunar = 3;
    private static final int  skupdate = 4;
    private static final int skgx = 5;
    private static final int skwd = 6;
    private static final int sksd = 7;
    private static final int skap = 8;
    private static final int skfl = 9;
    private static final int skfx = 10;
    private static final int skfxrank = 11;
    private static final int rc = 12;
    private static final int rl = 13;
    private static final int xdate = 14;
    private static final int tq = 15;
    private static final int wd = 16;
    private static final int fx = 17;
    private static final int fl = 18;
    
	private static final int error_flag = 20;
	private static final int error_info = 21;
	private static final int weekday = 23;
	public String errorinfo;
	public String errorflag;
	/**
	 * Reset to -1 once a value is stored; characters ignores any value its switch does not list.
	 */
	private int state;
	/**
	 * Slot in sixday: d1 gives 0 up to d7 giving 6.
	 */
	private int index = 0 ;
	/**
	 * getWD returns null while this is true, including when a parse error stopped before the
	 * closing tag.
	 */
	public boolean isDataBroken = true; //数据是不是有效的，读到</wservicexml>才算完整
	/**
	 * Chooses between the _d and _n fields of sixday[index].
	 */
	private boolean isday = true;
	private WeatherData wdata;
	public XMLHander_Weather(){
		super();
		// Created once, so a second getWD call overwrites fields of the same object.
		wdata= new WeatherData();
	}
	
    
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String dataStr = new String(ch, start, length);
		super.characters(ch, start, length);
		switch(state){
		case cityname:
			wdata.wtoday.cityname = dataStr;
			state = -1;
			break;
		case holiday:
			wdata.wtoday.holiday = dataStr;
			state=-1;
			break;
		case skupdate:
		case skgx:
			// skupdate and skgx both store into skgx with Lunar.getUpdateTime() in front;
			// whichever comes later wins.
			wdata.wtoday.skgx = Lunar.getUpdateTime()+dataStr;
			state=-1;
			break;
		case lunar:
			wdata.wtoday.lunar = dataStr;
			state=-1;
			break;
		case skdate:
			wdata.wtoday.skdate = dataStr;
			state = -1;
			break;
		case skwd:
			wdata.wtoday.skwd = dataStr;
			state = -1;
			break;
		case sksd:
			wdata.wtoday.sksd = dataStr;
			state = -1;
			break;
		case skap:
			wdata.wtoday.skap = dataStr;
			state = -1;
			break;
		case skfl:
			wdata.wtoday.skfl = dataStr;
			state = -1;
			break;
		case skfx:
			wdata.wtoday.skfx = dataStr;
			state = -1;
			break;
		case skfxrank:
			// skfxrank text is stored in the field named skfxrand.
			wdata.wtoday.skfxrand = dataStr;
			state=-1;
			break;
		case rc:
			wdata.wtoday.rc = dataStr;
			state = -1;
			break;
		case rl:
			wdata.wtoday.rl = dataStr;
			state =-1;
			break;
		case error_info:
			errorinfo = dataStr;
			state=-1;
			break;
		case error_flag:
			state=-1;
			errorflag=dataStr;
			break;
		case xdate:
			// Same pattern for every forecast field: day text goes to the _d field and night text
			// to the _n field of sixday[index].
			if (isday)
				wdata.sixday[index].date_d=dataStr;
			else wdata.sixday[index].data_n=dataStr;
			state=-1;
			break;
		case weekday:
			if (isday)
				wdata.sixday[index].weekday_d=dataStr;
			else wdata.sixday[index].weekday_n=dataStr;
			state=-1;
			break;
		case tq:
			if (isday)
				wdata.sixday[index].tq_d=Integer.parseInt(dataStr);
			else wdata.sixday[index].tq_n=Integer.parseInt(dataStr);
			state=-1;
			break;
		case wd:
			if (isday)
				wdata.sixday[index].wd_d=dataStr;
			else wdata.sixday[index].wd_n=dataStr;
			state=-1;
			break;
		case fx:
			if (isday)
				wdata.sixday[index].fx_d=dataStr;
			else wdata.sixday[index].fx_n=dataStr;
			state=-1;
			break;
		case fl:
			if (isday)
				wdata.sixday[index].fl_d=dataStr;
			else wdata.sixday[index].fl_n=dataStr;
			state=-1;
			break;
		}
		}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if(localName.equals("wservicexml")){
			isDataBroken = false;
		}
		// Closing a day container switches to night for the same index; closing nN switches back
		// to day with index N-1. For "<d2>…</d2><n2>…</n2>", day values go to sixday[1], night
		// values go there too, and isday is true again after </n2>.
		if (localName.equals("d1")) isday=false;
		else if (localName.equals("d2")) isday=false;
		else if (localName.equals("d3")) isday=false;
		else if (localName.equals("d4")) isday=false;
		else if (localName.equals("d5")) isday=false;
		else if (localName.equals("d6")) isday=false;
		else if (localName.equals("d7")) isday=false;
		else if (localName.equals("n1")) {isday=true;
		index=0;
		}
		else if (localName.equals("n2")) {isday=true;
		index=1;
		}
		else if (localName.equals("n3")) {isday=true;
		index=2;
		}
		else if (localName.equals("n4")) {isday=true;
		index=3;
		}
		else if (localName.equals("n5")) {isday=true;
		index=4;
		}
		else if (localName.equals("n6")) {isday=true;
		index=5;
		}
		else if (localName.equals("d7")) {isday=true;
		index=6;
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Only index is reset; state, isday and the fields of wdata keep earlier values.
		index=0;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if(localName.equals("wservicexml")){
			isDataBroken = true;
		}else if(localName.equals("errorflag")){
			state = error_flag;
		}else if(localName.equals("errorinfo")){
			state=error_info;
		}
		else if (localName.equals("cityname")) {
			state = cityname;
		}else if (localName.equals("skdate")){
			state=skdate;
		}else if (localName.equals("holiday")){
			state=holiday;
		}else if (localName.equals("lunar")){
			state=lunar;
		}else if(localName.equals("skupdate")){
			state=skupdate;
		}
		else if(localName.equals("skgx")){
			state=skgx;
		}else if (localName.equals("skwd")){
			state=skwd;
		}else if (localName.equals("sksd")){
			state=sksd;
		}else if (localName.equals("skap")){
			state=skap;
		}else if (localName.equals("skfl")){
			state=skfl;
		}else if (localName.equals("skfx")){
			state=skfx;
		}else if (localName.equals("skfxrank")){
			state=skfxrank;
		}else if (localName.equals("rc")){
			state=rc;
		}else if (localName.equals("rl")){
			state=rl;
		}else if (localName.equals("d1")){
			index=0;
			isday=true;
		}else if (localName.equals("d2")){
			index=1;
			isday=true;
		}else if (localName.equals("d3")){
			index=2;
			isday=true;
		}else if (localName.equals("d4")){
			index=3;
			isday=true;
		}else if (localName.equals("d5")){
			index=4;
			isday=true;
		}else if (localName.equals("d6")){
			index=5;
			isday=true;
		}else if (localName.equals("d7")){
			index=6;
			isday=true;
		}else if (localName.equals("n1")){
			// n1 switches to night explicitly; other n tags rely on the preceding dN end tag
			// having already done so.
			isday=false;
		}else if (localName.equals("xdate")){
			state=xdate;
		}else if (localName.equals("weekday")){
			state=weekday;
		}else if (localName.equals("tq")){
			state=tq;
		}else if (localName.equals("wd")){
			state=wd;
		}else if (localName.equals("fx")){
			state=fx;
		}else if (localName.equals("fl")){
			state=fl;
		}
	}
	/**
	 * The URL stream is closed in finally even if parsing throws; checked exceptions are printed,
	 * not rethrown.
	 */
	public WeatherData getWD(URL url){
		try{
			XMLReader reader=getParser();
			InputStream is=url.openStream();
			try{
				reader.parse(new InputSource(is));
			}finally{
				is.close();
			}
		}catch(IOException e){
			e.printStackTrace();
		}catch(SAXException e){
			e.printStackTrace();
		}catch(ParserConfigurationException e){
			e.printStackTrace();
		}
		//出错或文档不完整时没有天气数据
		return isDataBroken ? null : wdata;
	}
	/**
	 * The caller's stream is left open.
	 */
	public WeatherData getWD(InputStream is){
		try{
			XMLReader reader=getParser();
			reader.parse(new InputSource(is));
		}catch(IOException e){
			e.printStackTrace();
		}catch(SAXException e){
			e.printStackTrace();
		}catch(ParserConfigurationException e){
			e.printStackTrace();
		}
		//出错或文档不完整时没有天气数据
		return isDataBroken ? null : wdata;
	}
	private XMLReader getParser()throws SAXException, ParserConfigurationException{
		SAXParserFactory spf=SAXParserFactory.newInstance();
		//元素按localName判断，只有处理命名空间时才有localName（Android默认如此）
		spf.setNamespaceAware(true);
		SAXParser sp=spf.newSAXParser();
		XMLReader xr=sp.getXMLReader();
		try {
			//不解析外部实体
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			//解析器不支持这些特性时保持默认
		}
		// Parse results accumulate in this object's fields, which getWD reads after parse returns.
		xr.setContentHandler(this);
		return xr;
	}
}
