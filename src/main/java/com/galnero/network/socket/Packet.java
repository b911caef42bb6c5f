/*
 * Holds one outgoing socket message: a unique id from AtomicIntegerUtil, a tag and a text body,
 * framed by getMsgPacket.
 */
package com.galnero.network.socket;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class Packet {
    public static final String GET_LINE_GPS = "000004";
	private int id = AtomicIntegerUtil.getIncrementID();
	private String data;
	private String tag;


	public int getId() {
		return id;
	}
	
	public void pack(String txt){
		 data = txt;
	}
	
	public void setTag(String tag){
		this.tag = tag;
	}
	public String getTag(){
		return this.tag;
	}
	public String getPacket(){
		return this.data;
	}
	public byte[] getMsgPacket(){
		byte[] b=new byte[]{};
		try {
			int len = data.getBytes("UTF-8").length;
			// The prefix is "0100" and a six-digit total length: 10 prefix characters plus a
			// six-character tag such as GET_LINE_GPS make 16, so an 84-byte UTF-8 body gives
			// "0100000100". If encoding fails, an empty array is returned.
			String lenStr=String.format(Locale.US, "0100%06d",len+16);
			b=(lenStr+tag+data).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return b;
	}

}
