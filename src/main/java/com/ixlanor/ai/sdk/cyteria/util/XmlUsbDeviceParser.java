/*
 * Walks an XML pull parser from its current event to the end of the document, collecting the
 * vendor-id and product-id attributes of every usb-device start tag. The result maps each vendor
 * id to the set of its product ids.
 */
package com.ixlanor.ai.sdk.cyteria.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlUsbDeviceParser
{
	// attributes
	private static final String ATTR_VID = "vendor-id";
	private static final String ATTR_PID = "product-id";
	// elements
	private static final String USB_DEVICE = "usb-device";
	
	public Map<Integer, Set<Integer>> parseVidPidMap (XmlPullParser parser)
			throws IOException, XmlPullParserException
	{
		Map<Integer, Set<Integer>> VidPidMap = new HashMap<Integer, Set<Integer>>();
		
		int eventType = parser.getEventType();
		
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			// Testing the name first is null-safe, because parser.getName() can be null on text
			// events.
			if (USB_DEVICE.equals(parser.getName()) && parser.getEventType() == XmlPullParser.START_TAG)
			{
				String productIDString = parser.getAttributeValue(null, ATTR_PID);
				String vendorIDString = parser.getAttributeValue(null, ATTR_VID);
				try
				{
					// Values are parsed as decimal; a missing or non-decimal attribute, such as
					// "0x1A", throws and only that element is skipped.
					int productID = Integer.parseInt(productIDString);
					int vendorID = Integer.parseInt(vendorIDString);
					
					Set<Integer> pidSet = VidPidMap.get(vendorID);
					if (pidSet == null)
					{
						pidSet = new HashSet<Integer>();
						VidPidMap.put(vendorID, pidSet);
					}
					// A repeated vendor/product pair collapses into one set member.
					pidSet.add(productID);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			eventType = parser.next();
		}
		
		return VidPidMap;
	}
	
}
