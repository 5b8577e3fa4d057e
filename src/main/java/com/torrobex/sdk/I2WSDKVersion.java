package com.torrobex.sdk;

public class I2WSDKVersion {
	// major * 10000000 + minor * 10000 + build, read by StringTool.convertToVersionName
	public static final int VERSION = 20010012;
}
