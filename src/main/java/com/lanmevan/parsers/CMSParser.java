/*
 * Fetches XML text from a fixed lookup URL, from a remote script, from a SharedPreferences cache
 * or from a bundled asset, and runs it through a SAX ParserAdapter whose content handler is this
 * object. parseXml picks the source: when CMSMain.fromServer is set it tries the network, with
 * CMSGetOptionParser instances first caching the response and then parsing the cached copy, and
 * only those instances fall back to the asset. Each SAX run restarts currentValue at every start
 * tag and appends element text to it, which getCurrentValue exposes. The load methods return
 * whatever succesLoad holds when parsing ends, and only setLoadStatus changes it.
 */
package com.lanmevan.parsers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Build;

import com.lanmevan.CMSMain;
import com.lanmevan.R;
import com.lanmevan.helpers.CMSGzipDecompressingEntity;
import com.lanmevan.helpers.CMSHelperFunctions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class CMSParser extends DefaultHandler {

	// EXTERNAL ENTITIES RESOLVE TO EMPTY INPUT SO REMOTE XML CANNOT PULL IN OTHER RESOURCES
	private static final EntityResolver EMPTY_ENTITY_RESOLVER = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	/**
	 * Starts false and is never reset by the load methods, so it keeps its last value across loads
	 * on the same instance.
	 */
	private boolean succesLoad = false;
	private SAXParserFactory spf;
	private SAXParser sp;
	private ParserAdapter pa;
	/**
	 * Stays null until the first start tag is seen.
	 */
	private StringBuffer currentValue = null;
    public Context context;
    /**
     * Created once in the constructor and reused for every cache write and removal.
     */
    SharedPreferences.Editor sharedEditor;
    private SharedPreferences sharedPref;



	CMSParser(Context context){

        this.context = context;
        // Cache entries live in this private preferences file, keyed by the script name.
        sharedPref = context.getSharedPreferences("com.cms.kovacnica",	Context.MODE_PRIVATE);
        sharedEditor = sharedPref.edit();

	}

	// ================================================================================================
	// SAX PARSE
	// ================================================================================================

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// A fresh buffer at each start tag means nested text is not kept: for "<a>x<b>y</b>z</a>"
		// the buffer holds "yz" when </a> arrives.
		this.currentValue = new StringBuffer();

	}

	/**
	 * Does nothing here, so the collected text is read only through getCurrentValue.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may split one text node across several calls, so chunks are appended rather than
		// replacing the buffer.
		this.currentValue.append(ch, start, length);
	}

	// LOADING COUNTRY FROM IP WITHOUT CONTEXT
	void getCountry() {

		// The parser is built before any connection is opened; a configuration failure skips the
		// request entirely.
		spf = SAXParserFactory.newInstance();
		sp = null;
		pa = null;

		try {
			sp = spf.newSAXParser();
			pa = new ParserAdapter(sp.getParser());
			pa.setContentHandler(this);
			pa.setEntityResolver(EMPTY_ENTITY_RESOLVER);

			// Set HTTP parameters
			DefaultHttpClient client;
			HttpParams httpParameters = new BasicHttpParams();
			// Three seconds to connect, seven seconds between received bytes.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			HttpConnectionParams.setSoTimeout(httpParameters, 7000);

			client = new DefaultHttpClient(httpParameters);

			HttpGet httpGet = new HttpGet("http://ip-api.com/xml/");
			try {
				HttpResponse response = client.execute(httpGet);
				// Any status other than 200 skips parsing and reports nothing.
				if (response.getStatusLine().getStatusCode() == 200) {

					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();

					if (is != null) {

						BufferedReader r = new BufferedReader(
								new InputStreamReader(is));
						StringBuilder total = new StringBuilder();
						String line;
						if (r != null) {
							// readLine drops line terminators, so lines are joined with none:
							// "<a>\n<b/>" becomes "<a><b/>".
							while ((line = r.readLine()) != null) {
								total.append(line);
							}

							// An empty body is not parsed.
							if (total.toString().length() >= 1) {

								pa.parse(new InputSource(new StringReader(
										total.toString())));

							}

						}
					}

				}

			} catch (ClientProtocolException e) {
				// Request, read and parse failures end the call silently; the finally block still
				// runs first.
				return;

			} catch (IOException | SAXException e) {
				return;

			} finally {
				// A new client is made per call, so its connections are released here on every
				// path.
				client.getConnectionManager().shutdown();
			}

		} catch (ParserConfigurationException e) {

			// Parser setup errors are only printed.
			e.printStackTrace();
		} catch (SAXException e) {

			e.printStackTrace();
		}

	}

	// LOADING STRING FROM NET
	public void parseXml(String skriptName) {


        // The network is tried only when this flag is set; otherwise control goes straight to the
        // asset fallback.
        if (CMSMain.fromServer)

        {


            // For CMSGetOptionParser the response is stored under skriptName and then parsed from
            // the store; the save result is ignored, so a copy cached by an earlier run is still
            // parsed when this fetch fails.
            if (this instanceof CMSGetOptionParser) {

                // SAVE IN CACHE
                if (saveToCache(skriptName)) {
                }
                ;
                if (parseFromCache(skriptName)) return;
            }


            // Reached by other parsers, or when the cached parse did not report success, and sends
            // a second request that parses the response directly.
            if (parseFromNet(skriptName)) return;

        }

        // FALL BACK TO BUNDLED ASSETS


        if (this instanceof CMSGetOptionParser) {

            // The result is discarded; callers learn the outcome through isSuccesLoad.
            if (parseFromAssets(skriptName)){
            }

        }




	}
	/**
	 * Builds a query describing the app and device, requests the script, decompresses gzip bodies,
	 * then either stores the body in the cache (parse false) or parses it (parse true); every
	 * failure or short body returns false.
	 */
	private boolean saveOrParseFromNet(String skriptName,boolean parse) {

        StringBuilder mStringBuilder = new StringBuilder();

        // Query order is identity, device, systemVersion, cmsVersion, family, fromstore, country,
        // density, resolution, storeName, netType, appVersion.
        mStringBuilder.append("identity=");
        mStringBuilder.append(context.getPackageName());
        mStringBuilder.append("&device=");

        try {
            // A UTF-8 encoding failure appends a fixed placeholder in place of the device name.
            mStringBuilder.append( URLEncoder.encode(CMSHelperFunctions.getDeviceName(),"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            mStringBuilder.append( "Sampleco_Unknown_Device" );
        }

        mStringBuilder.append("&systemVersion=");

        try {
            mStringBuilder.append( URLEncoder.encode(Build.VERSION.RELEASE,"UTF-8") );
        } catch (UnsupportedEncodingException e) {
            mStringBuilder.append("Sampleco_Unknown_SystemVersion");
        }

        mStringBuilder.append("&cmsVersion=");
        mStringBuilder.append(context.getString(R.string.cmsVersionName));

        mStringBuilder.append("&family=");

        // TABLET CHECK
        if (context.getResources().getBoolean(R.bool.isTablet)) {
            mStringBuilder.append("tablet");
        } else {
            mStringBuilder.append("phone");
        }

        mStringBuilder.append("&fromstore=");
        if ( ! CMSHelperFunctions.checkFromGooglePlay(context)) {
            mStringBuilder.append("NO");
        } else {
            mStringBuilder.append("YES");
        }

        mStringBuilder.append("&country=");
        // These helper results are appended as returned, without URL encoding.
        mStringBuilder.append(CMSHelperFunctions.getSimCountry(context));

        mStringBuilder.append("&density=");
        mStringBuilder.append(CMSHelperFunctions.getDensityAndScreenSize(context));

        mStringBuilder.append("&resolution=");
        mStringBuilder.append(CMSHelperFunctions.getResolution(context));


        mStringBuilder.append("&storeName=");
        // A null store name is sent as UNKNOWN.
        if (CMSHelperFunctions.storeName != null) {
            try {
                mStringBuilder.append(URLEncoder.encode(CMSHelperFunctions.storeName, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                mStringBuilder.append("UNKNOWN");
            }
        } else {
            mStringBuilder.append("UNKNOWN");
        }

        mStringBuilder.append("&netType=");
        mStringBuilder.append(CMSHelperFunctions.getNetType(context));


        mStringBuilder.append("&appVersion=");
        try {
            // versionCode is sent; if the package cannot be found the value is "0".
            PackageInfo pInfo = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0);
            mStringBuilder.append(
                    String.valueOf(pInfo.versionCode));
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            mStringBuilder.append( "0");
        }

        URI uri = null;

        // skriptName is appended right after the host, so it must bring its own leading slash; if
        // the URI cannot be parsed, uri stays null and the method returns false.
        try {
            // The query's values are encoded above, so it is taken as it stands.
            uri = new URI("http://cms.sampleco.example" + skriptName + "?" + mStringBuilder.toString());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }


        if (uri != null) {

            DefaultHttpClient client;
            HttpParams httpParameters = new BasicHttpParams();
            // Seven seconds to connect, eleven seconds between received bytes.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 7000);
            HttpConnectionParams.setSoTimeout(httpParameters, 11000);

            try {
                client = new DefaultHttpClient(httpParameters);
                HttpGet httpGet = new HttpGet(uri.toString());
                try {


                    StringBuilder mUserAgentBuilder = new StringBuilder();
                    mUserAgentBuilder.append( "Sampleco ");
                    mUserAgentBuilder.append(context.getString(R.string.cmsVersionName));
                    mUserAgentBuilder.append(" ");
                    mUserAgentBuilder.append(context.getPackageName());

                    // The User-Agent is the fixed prefix, the CMS version name and the package
                    // name, separated by spaces.
                    httpGet.setHeader("User-Agent" , mUserAgentBuilder.toString() );


                    HttpResponse response = client.execute(httpGet);
                    if (response != null)

                        if (response.getStatusLine().getStatusCode() == 200) {

                            HttpEntity entity = response.getEntity();

                            if (entity != null) {

                                // IF COMPRESSED PAGE - DECOMPRESS GZIP
                                final Header ceheader = entity.getContentEncoding();
                                // The entity is wrapped for decompression when any listed content
                                // coding is gzip, matched ignoring case; an unparseable header
                                // leaves it unwrapped.
                                if (ceheader != null) {
                                    try {
                                        HeaderElement[] codecs = ceheader.getElements();
                                        if (codecs != null) {
                                            for (int i = 0; i < codecs.length; i++) {
                                                if (codecs[i].getName().equalsIgnoreCase("gzip")) {
                                                    entity = new CMSGzipDecompressingEntity(entity);
                                                    break;
                                                }
                                            }
                                        }
                                    } catch (ParseException ex) {
                                    }


                                }

                                // IF NO PARSE - JUST LOAD STRING AND SAVE IN CACHE
                                if (! parse) {
                                    // EntityUtils.toString decodes with the charset the entity
                                    // declares, or its default when none is given.
                                    String entityString = EntityUtils.toString(entity);

                                    // CACHE ONLY STRINGS OF AT LEAST 40 CHARACTERS
                                    if (entityString != null
                                            && entityString.length() >=  40) {

                                        sharedEditor.putString(skriptName, entityString);
                                        // commit writes synchronously, so the parseFromCache that
                                        // follows in parseXml already sees the new value.
                                        sharedEditor.commit();

                                        return true;

                                    }

                                    return false;

                                }


                                // PARSING FROM NET
                                spf = SAXParserFactory.newInstance();
                                sp = null;



                                try {
                                    sp = spf.newSAXParser();
                                    pa = new ParserAdapter(sp.getParser());
                                    pa.setContentHandler(this);
                                    pa.setEntityResolver(EMPTY_ENTITY_RESOLVER);
                                } catch (ParserConfigurationException|SAXException e) {
                                    return false;
                                }


                                InputStream is = entity.getContent();

                                if (is != null) {

                                    BufferedReader r = new BufferedReader( new InputStreamReader(is));
                                    StringBuilder total = new StringBuilder();
                                    String line;

                                    if (r != null) {
                                        while ((line = r.readLine()) != null) {
                                            total.append(line);
                                        }

                                        // The same 40-character minimum applies; shorter bodies
                                        // fall through to return false.
                                        if (total.toString().length() >= 40 ) {

                                            pa.parse(new InputSource(new StringReader(
                                                    total.toString())));

                                            // The fetch succeeding is not enough: the result is
                                            // whatever setLoadStatus left during parsing.
                                            return succesLoad;

                                        }
                                    }
                                }
                            }

                        }

                } catch (ClientProtocolException e) {
                    return false;

                } finally {
                    // Runs on every exit from the inner try, including the early returns.
                    client.getConnectionManager().shutdown();
                }
            } catch (UnsupportedEncodingException e) {
                // Read and parse failures all map to false.
                return false;

            } catch (IOException e) {

                return false;

            } catch (SAXException e) {
                return false;

            }

        }
        
        return false;

    }


    // SAVE TO CACHE
    private boolean saveToCache(String skriptName)
    {
        // Fetches and stores the raw response without parsing it.
        return saveOrParseFromNet(skriptName,false);
    }

    // PARSE FROM NET (WITHOUT SAVE)
    boolean parseFromNet(String skriptName)
    {
        // Fetches and parses the response without storing it.
        return saveOrParseFromNet(skriptName,true);
    }


    // LOADING STRING FROM CACHE IF EXIST
    private boolean parseFromCache(String skriptName) {


        // Without a context the cache cannot be read, so this reports failure.
        if (context == null)
            return false;

		spf = SAXParserFactory.newInstance();
		sp = null;


		try {
			sp = spf.newSAXParser();
			pa = new ParserAdapter(sp.getParser());
			pa.setContentHandler(this);
			pa.setEntityResolver(EMPTY_ENTITY_RESOLVER);
		} catch (ParserConfigurationException|SAXException e) {
			return false;
		}


		// A stored empty string passes this check but fails the length test below, so it returns
		// false without parsing.
		if (checkIfCacheFileExist(skriptName)) {
			try {


				// The empty default is only a guard; the key was just seen to exist.
				if (sharedPref.getString(skriptName,"").length() > 0) {

					pa.parse(new InputSource(new StringReader(sharedPref.getString(skriptName,""))));
					return  succesLoad;
				}

			} catch (IOException e) {
				// Putting null through the editor removes the key, so the bad entry fails
				// checkIfCacheFileExist next time.
				sharedEditor.putString(skriptName, null);
				sharedEditor.commit();
			} catch (SAXException e) {
				sharedEditor.putString(skriptName, null);
				sharedEditor.commit();

			}
		}
		return false;

	}


    private boolean parseFromAssets(String skriptName){

        if (context == null)
            return false;

        AssetManager assetManager = context.getAssets();

        // Local parser objects are used here, leaving the spf, sp and pa fields as they were.
        SAXParserFactory spf = SAXParserFactory.newInstance();
        ParserAdapter pa;

        try {
            SAXParser sp = spf.newSAXParser();
            pa = new ParserAdapter(sp.getParser());
            pa.setContentHandler(this);
        }
        catch (ParserConfigurationException | SAXException e) {

            return false;
        }

        try {

            // Only the option address, compared ignoring case, maps to the bundled file; any other
            // name returns false.
            if (skriptName.equalsIgnoreCase(context
                    .getString(R.string.cmsGetOptionAddress))) {

                // try-with-resources closes the asset stream even when parsing throws.
                try (InputStream is = assetManager.open("cmsData.xml")) {
                    pa.parse(new InputSource(is));
                }
                // Like the other loaders, success is whatever setLoadStatus set during parsing.
                return  succesLoad;
            }

        }
        catch (IOException|SAXException e) {

        }


        return  false;
    }


	// CHECK IF CACHE FILE EXIST
	private boolean checkIfCacheFileExist(String skriptName) {

		// Presence means any non-null stored value, the empty string included.
		if (  sharedPref.getString(skriptName, null) != null ) {
			return true;

		}
		return false;

	}

	public boolean isSuccesLoad() {
		return succesLoad;
	}

    /**
     * The only writer of succesLoad; its value when a parse ends is what the load methods return.
     */
    void setLoadStatus(boolean status) {
        this.succesLoad = status;
    }

    /**
     * Returns the live buffer that startElement replaces and characters fills, not a copy.
     */
    StringBuffer getCurrentValue() {
		return currentValue;
	}

    public Context getContext() {
        return context;
    }

    /**
     * Replacing the context does not rebuild sharedPref or sharedEditor, which still use the
     * preferences taken from the constructor's context.
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
