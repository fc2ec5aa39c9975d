package com.zenrevex.encyclopedia;

import android.util.Log;

public final class General {

	/**
	 * Read by renderHTML and getImageName: a value of 1 picks the landscape banner, and any value
	 * above 0 takes the first header branch; HelpScreen sets it to 0.
	 */
	public int iOrientation=0;

	public General(){}

	/**
	 * Keeps only the text between the first <primary> and </primary>, replaces each reference
	 * element with its condensed key, and returns the text, the reference count and the last key
	 * joined by '&'. For example, '<primary>See <reference>Big Data</reference></primary>' gives
	 * 'See BIGDATA&1&BIGDATA'.
	 */
	public String checkReferences(String sText){
		String strReferenceNew = "";
		int iCount =0;
		try {
			//this method will consolidate all references from few words to one word
			sText = sText.substring(sText.indexOf("<primary>") + 9, sText.indexOf("</primary>"));
			// Each pass replaces every copy of the first remaining reference text, so iCount
			// counts distinct texts, not occurrences. An opening tag with no closing tag makes
			// substring throw, and the text processed so far is returned.
			while (sText.contains("<reference>")) {
				// The offset 11 is the length of '<reference>'.
				String strReference = sText.substring(sText.indexOf("<reference>") + 11, sText.indexOf("</reference>"));
				String strTemp = "<reference>%@</reference>".replace("%@",strReference);
				// The key is upper-cased, then stripped of spaces, apostrophes, underscores,
				// hyphens and slashes, so "Rock 'n' Roll" becomes ROCKNROLL; renderHTML builds its
				// link targets with the same chain.
				strReferenceNew = strReference.toUpperCase().replace(" ", "").replace("'", "").replace("&amp;", "").replace("_", "").replace("-", "").replace("/", "").replace("\\", "");
				sText = sText.replace(strTemp, strReferenceNew);
				iCount++;
			}
		} catch (Exception e) {
			Log.d("renderHTML", e.toString());
		}
		// The text part may itself contain '&', for example in entities, so only the last two
		// '&'-separated fields are reliably the count and the key.
		return sText + "&" + iCount + "&" + strReferenceNew;
	}

	/**
	 * Landscape (iOrientation 1) takes precedence over height; otherwise a height above 600 pixels
	 * picks the high-resolution portrait banner, so 800 gives the hires file and 600 the plain
	 * portrait one.
	 */
	public String getImageName(int height){
		String url = "cdeportraitbanner.png";

		if (iOrientation  == 1){
			url = "cdelandscapebanner.png";
		}else if (height > 600){
			url = "cdeportraithires.png";
		}

		return url;
	}

	/**
	 * Returns an empty string if sParams is null; on any other exception it logs and returns the
	 * partly converted text. Input without <definition> and </definition> gets no page head and no
	 * banner, because the banner replaces the closing sequence those tags produce.
	 */
	public String renderHTML(String sParams, int height, float density){
		
		String strRet="";
		// These derived values only feed clcStyle; height 800 and density 2.0 give 780 and about
		// 1.67.
		int iHeight = height - 20;
		float scaledDensity=(float)(density/1.2);

		
		try {
			// Each branch replaces the definition tags, so the wrapper div spans the whole entry
			// and the page ends with the '</div></body></html>' sequence the banner step looks
			// for.
			if (iOrientation > 0) {
				strRet = sParams.replace(
						"<definition>",
						"<!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.0 Strict//EN' 'http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd'><html xmlns='http://www.w3.org/1999/xhtml'><head><title>IDXTERM</title><meta name='generator' content='BBEdit 8.7' /><meta name='format-detection' content='telephone=no' /><meta name='viewport' content='width=device-width,target-densityDpi=device-dpi, user-scalable=no' /><meta http-equiv='Content-Type' content='text/html; charset=utf-8' /><link rel='apple-touch-icon' href=''/><style>"
								+ clcStyle(iHeight, scaledDensity) + "</style></head><body><div style='position:relative;top:2px;overflow-x:hidden;'>");

				strRet = strRet.replace("</definition>", "</div></body></html>");
			}
			else{
				strRet = sParams.replace(
					"<definition>",
					"<!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.0 Strict//EN' 'http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd'><html xmlns='http://www.w3.org/1999/xhtml'><head><title>IDXTERM</title><meta name='generator' content='BBEdit 8.7' /><meta name='format-detection' content='telephone=no' /><meta name='viewport' content='width=device-width, target-densityDpi=device-dpi, user-scalable=no' /><meta http-equiv='Content-Type' content='text/html; charset=utf-8' /><link rel='apple-touch-icon' href=''/><style>"
							+ clcStyle(iHeight, scaledDensity) + "</style></head><body><div style='position:relative;top:2px;overflow-x:hidden;'>");

				strRet = strRet.replace("</definition>", "</div></body></html>");
			}

			// Its leading </div> closes the wrapper div, and a new centred div holds the linked
			// banner image. It must follow the definition step, and the tag rules below cannot
			// disturb it because their '</div>' outputs are never followed by '</body></html>'.
			String strImage = "<br/><br/></div><br/><div align=\"center\" class='extenc'><a href='http://www.termpublisher.example/'><img align=\"middle\" src=\""+getImageName(height)+"\" width='90%' /></a></div></body></html>";
			strRet = strRet.replace("</div></body></html>", strImage);
			// Each custom tag becomes a div whose class matches a rule in clcStyle; secondary also
			// gets a line break before it.
			strRet = strRet.replace("<term>","<div align=\"center\" class='term'>");
			strRet = strRet.replace("</term>","</div>");
			strRet = strRet.replace("<primary>","<div class='primary'>");
			strRet = strRet.replace("</primary>","</div>");
			strRet = strRet.replace("<secondary>","<br/><div class='secondary'>");
			strRet = strRet.replace("</secondary>","</div>");
			strRet = strRet.replace("<subhead>","<div class='subhead'>");
			strRet = strRet.replace("</subhead>","</div>");

			strRet = strRet.replace("<caption>","<div class='caption'>");
			strRet = strRet.replace("</caption>","</div>");

			strRet = strRet.replace("<caption_title>","<div class='captiontitle'>");
			strRet = strRet.replace("</caption_title>","</div>");

			strRet = strRet.replace("<picture win=\"BMP\">","<div align=\"center\">\n<img onclick=\"javascript:location.href = 'pic://' + this.src;\" class=\"picture\" align=\"MIDDLE\" src=\"http://s3.amazonaws.com/iphonecde/");
			strRet = strRet.replace("<picture win=\"WMF\">","<div align=\"center\">\n<img onclick=\"javascript:location.href = 'pic://' + this.src;\" class=\"picture\" align=\"MIDDLE\" src=\"http://s3.amazonaws.com/iphonecde/");
			strRet = strRet.replace("<picture win=\"wmf\">","<div align=\"center\">\n<img onclick=\"javascript:location.href = 'pic://' + this.src;\" class=\"picture\" align=\"MIDDLE\" src=\"http://s3.amazonaws.com/iphonecde/");
			strRet = strRet.replace("<picture win=\"JPG\">","<div align=\"center\">\n<img onclick=\"javascript:location.href = 'pic://' + this.src;\" class=\"picture\" align=\"MIDDLE\" src=\"http://s3.amazonaws.com/iphonecde/");
			strRet = strRet.replace("<picture win=\"GIF\">","<div align=\"center\">\n<img onclick=\"javascript:location.href = 'pic://' + this.src;\" class=\"picture\" align=\"MIDDLE\" src=\"http://s3.amazonaws.com/iphonecde/");
			strRet = strRet.replace("</picture>","\"/></div>");
			String strReference = "";
			String strReferenceNew = "";
			String strTemp = "";
			// turn each reference into a clc:// link keyed by its condensed upper-case form
			while (strRet.contains("<reference>")) {
				strReference = strRet.substring(strRet.indexOf("<reference>") + 11, strRet.indexOf("</reference>"));
				strTemp = "<reference>%@</reference>";
				strReferenceNew = "<a href=\"clc://%@\" class=\"reference\">%@</a>";

				strRet = strRet.replace(strTemp.replace("%@",strReference),
						strReferenceNew.replaceFirst("%@",strReference.toUpperCase().replace(" ", "").replace("'", "").replace("&amp;", "").replace("_", "").replace("-", "").replace("/", "").replace("\\", "")).replace("%@", strReference));
			}
		} catch (Exception e) {
			Log.d("renderHTML", e.toString());
		}
		return strRet;
	}

	/**
	 * Builds the inline stylesheet for the classes renderHTML emits. Device-width media queries
	 * choose the caption side padding (25, 60 or 80px) and the pre font size and padding for each
	 * width band, and the body gets a light grey background.
	 */
	private String clcStyle(int height, float scaledDensity) {
		String strCSS;
		int iDensityStep = scaledDensity > 1.2 ? +1 : scaledDensity == 1.2 ? 0 : -1;

		strCSS = ".term {";

		strCSS += "width:90%; -moz-border-radius: 8px;-webkit-border-radius: 8px;";
		strCSS += "border: 1px solid #96a7bd;";
		strCSS += "padding: 10px;";

		strCSS += "text-align: left;";

		strCSS += "font-size:2em;" ;
		strCSS += "font-family: Helvetica Neue;";
		strCSS += "font-weight: bold;" ;
		strCSS += "color: #FFFFFF;" ;
		strCSS += "background-color: #96a7bd;";
		strCSS += "text-shadow: 2px 2px 4px black;";

		strCSS += "margin-left: auto; margin-right: auto;";

		strCSS += "}";

		strCSS += ".primary {";
		strCSS += "width:90%; ";
		strCSS += "background-color: #FFFFFF;";

		strCSS += "-moz-border-radius: 8px;";
		strCSS += "-webkit-border-radius: 8px;" ;
		strCSS += "border: 1px solid #FFFFFF;" ;
		strCSS += "padding: 10px;" ;
		strCSS += "font-size: 1em;" ;
		strCSS += "font-family: Times;" ;
		strCSS += "margin-left: auto; margin-right: auto;";

		strCSS += "}";
		strCSS += ".secondary {";
		strCSS += "width: 90%;" ;
		strCSS += "background-color: #FFFFFF;";

		strCSS += "-moz-border-radius: 8px;";
		strCSS += "-webkit-border-radius: 8px;" ;
		strCSS += "padding: 10px;" ;
		strCSS += "border: 1px solid #FFFFFF;";
		strCSS += "font-size: 1em;" ;
		strCSS += "font-family: Times;" ;
		strCSS += "margin-left: auto; margin-right: auto;";

		strCSS += "}";

		strCSS += ".subhead {";
		strCSS += "width: 90%;";
		strCSS += "background-color: #FFFFFF;";

		strCSS += "-moz-border-radius: 8px;";
		strCSS += "-webkit-border-radius: 8px;" ;
		strCSS += "border: 1px solid #FFFFFF;" ;
		strCSS += "font-size: 1em;" ;
		strCSS += "font-family: Helvetica;" ;
		strCSS += "text-align: center;";
		strCSS += "font-weight: bold;";
		strCSS += "font-style: italic;";
		strCSS += "}";

		strCSS += ".caption {" ;
		strCSS += "font-size: 1em;";
		strCSS += "font-family: Helvetica;" ;
		strCSS += "text-align: left; margin-left: auto; margin-right: auto;";
		strCSS += " position:relative; top: -1.5em;";
		strCSS += "}";
		strCSS += "@media only screen and (max-device-width:1000px){";
		strCSS += ".caption {padding: 0 25px;}";
		strCSS += "}";
		strCSS += "@media only screen and (min-device-width:1001px)and (max-device-width:1500px){";
		strCSS += ".caption {padding: 0 60px;}";
		strCSS += "}";
		strCSS += "@media only screen and (min-device-width:1501px){";
		strCSS += ".caption {padding: 0 80px;}";
		strCSS += "}";

		strCSS += ".captiontitle {" ;
		strCSS += "font-size: 1em;";

		strCSS += "padding: 5px;";

		strCSS += "font-family: Helvetica;" ;
		strCSS += "text-align: center;";
		strCSS += "margin-left: auto; margin-right: auto;";
		strCSS += "}";


		strCSS += ".picture {";
		strCSS += "width: 90%;";
		strCSS += "height: auto;";
		strCSS += "border: none;"; //remove a border

		strCSS += "}";

		strCSS += ".extenc {";
		strCSS += "width: 90%;";
		strCSS += "}";

		// Both .extenc rules apply, so the banner div ends up 90% wide, centred and shifted 25px
		// up and 8px right.
		strCSS += ".extenc {";
		strCSS += "position:relative;top:-25px;";
		strCSS += "left: 8px;width: 90%; margin-left: auto; margin-right: auto;";
		strCSS += "}";

		strCSS += "@media only screen and (max-device-width:320px){";
		strCSS += "pre{font-size:5px;width: 100%;padding:0px;}";
		strCSS += "}";
		strCSS += "@media only screen and (min-device-width:321px) and (max-device-width:480px){";
		strCSS += "pre{font-size:15px;width: auto;padding:8px;}";
		strCSS += "}";
		// The later rule of equal specificity wins in the cascade, so a device at most 320px wide
		// gets the 15px pre settings from this block, not the 5px ones.
		strCSS += "@media only screen and (max-device-width:480px){" ;
		strCSS += "pre{font-size:15px;width: auto;padding:8px;}";
		strCSS += "}";
		strCSS += "@media only screen and (min-device-width:481px) and (max-device-width:800px) {" ;
		strCSS += "pre{font-size:22px;width: auto;padding:10px;}";
		strCSS += "}";
		strCSS += "@media only screen and (min-device-width:801px) and (max-device-width:1200px){" ;
		strCSS += "pre{font-size:25px;width: auto;padding:10px;}";
		strCSS += "}";
		strCSS += "@media only screen and (min-device-width:1201px) and (max-device-width:3000px){" ;
		strCSS += "pre{font-size:27px;width: auto;padding:20px;}";
		strCSS += "}";

		strCSS += "body {background-color: #EFEFEF;width: 100%;margin-left: auto; margin-right: auto;}";
		return strCSS;
	}

}
