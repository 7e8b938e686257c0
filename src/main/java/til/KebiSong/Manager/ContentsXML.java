/*
 * Loads the song catalogue from a content XML document, read either from a network URL fixed at
 * construction or from a local copy, and appends its entries to the static lists in Global.
 * serverDataParsing and localDataParsing run the same pull-parser loop. Each start tag whose name
 * is a category sets a local type code, and every start tag is then passed to setDataValue, which
 * reads attributes from the shared m_Parser field. That field is assigned only by the two parsing
 * methods, so setDataValue works only while one of them is running. Parse errors are logged and
 * swallowed, so the lists can end up partly filled.
 */
package til.KebiSong.Manager;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import til.KebiSong.Data.Global;
import til.KebiSong.Data.SongInforData;
import til.KebiSong.KebiSongDelegate;

public class ContentsXML {
	/**
	 * Null until a parsing method runs; each run replaces it with a fresh parser.
	 */
	private XmlPullParser m_Parser;
	/**
	 * Stays null when the URL is malformed, in which case serverDataParsing fails as soon as it
	 * opens the stream.
	 */
	private URL m_urlRecvContent;

	/**
	 * Category codes passed from the parsing loops to setDataValue; they only need to differ from
	 * each other, and the initial type 0 matches no case.
	 */
	private static final int ANIMAL = 1;
	private static final int PLAY = 2;
	private static final int LIFE = 3;
	private static final int LEARN = 4;
	private static final int THEME = 5;
	private static final int NATURE = 6;
	private static final int TRAD = 7;
	private static final int EQ = 8;
	private static final int ENG = 9;
	private static final int CLASS = 10;
	private static final int SLEEP = 11;
	
	/**
	 * Marks the section that lists download servers rather than songs.
	 */
	private static final int SERVERLIST = 20;

	public ContentsXML() {
		String xmlURL = selectServer();

		try {
			m_urlRecvContent = new URL(xmlURL);
		} catch (MalformedURLException e) {
			Log.e("URLErroe", e.getMessage());
		}
	}
	
	/**
	 * For a song category, only an element named "data" yields a record, built from attributes 0
	 * to 9 by position, so attribute order in the XML matters. Per the XmlPullParser contract, an
	 * element with fewer than ten attributes makes getAttributeValue throw
	 * IndexOutOfBoundsException, which ends the whole parse in the caller's catch.
	 */
	private void setDataValue(int type) {
		String tag = m_Parser.getName();
		// A record is created on every call but is kept only when the tag matches.
		SongInforData sid = new SongInforData();
		
		switch (type) {
		case ANIMAL:
			if (tag.equals("data")) {
				// The category string passed first is the same text as the section tag, so records
				// carry the name of the section they came from.
				sid.setSongInforData("animal",
						m_Parser.getAttributeValue(0),
						m_Parser.getAttributeValue(1),
						m_Parser.getAttributeValue(2),
						m_Parser.getAttributeValue(3),
						m_Parser.getAttributeValue(4),
						m_Parser.getAttributeValue(5),
						m_Parser.getAttributeValue(6),
						m_Parser.getAttributeValue(7),
						m_Parser.getAttributeValue(8),
						m_Parser.getAttributeValue(9));
				Global.alAnimal.add(sid);
			}
			break;

		case PLAY:
			if (tag.equals("data")) {
				sid.setSongInforData("play",
						m_Parser.getAttributeValue(0),
						m_Parser.getAttributeValue(1),
						m_Parser.getAttributeValue(2),
						m_Parser.getAttributeValue(3),
						m_Parser.getAttributeValue(4),
						m_Parser.getAttributeValue(5),
						m_Parser.getAttributeValue(6),
						m_Parser.getAttributeValue(7),
						m_Parser.getAttributeValue(8),
						m_Parser.getAttributeValue(9));
				Global.alPlay.add(sid);
			}
			break;

		case LIFE:
			if (tag.equals("data")) {
				sid.setSongInforData("life",
						m_Parser.getAttributeValue(0),
						m_Parser.getAttributeValue(1),
						m_Parser.getAttributeValue(2),
						m_Parser.getAttributeValue(3),
						m_Parser.getAttributeValue(4),
						m_Parser.getAttributeValue(5),
						m_Parser.getAttributeValue(6),
						m_Parser.getAttributeValue(7),
						m_Parser.getAttributeValue(8),
						m_Parser.getAttributeValue(9));
				Global.alLife.add(sid);
			}
			break;

		case LEARN:
			if (tag.equals("data")) {
				sid.setSongInforData("learn",
						m_Parser.getAttributeValue(0),
						m_Parser.getAttributeValue(1),
						m_Parser.getAttributeValue(2),
						m_Parser.getAttributeValue(3),
						m_Parser.getAttributeValue(4),
						m_Parser.getAttributeValue(5),
						m_Parser.getAttributeValue(6),
						m_Parser.getAttributeValue(7),
						m_Parser.getAttributeValue(8),
						m_Parser.getAttributeValue(9));
				Global.alLearn.add(sid);
			}
			break;

		case THEME:
			if (tag.equals("data")) {
				sid.setSongInforData("theme",
						m_Parser.getAttributeValue(0),
						m_Parser.getAttributeValue(1),
						m_Parser.getAttributeValue(2),
						m_Parser.getAttributeValue(3),
						m_Parser.getAttributeValue(4),
						m_Parser.getAttributeValue(5),
						m_Parser.getAttributeValue(6),
						m_Parser.getAttributeValue(7),
						m_Parser.getAttributeValue(8),
						m_Parser.getAttributeValue(9));
				Global.alTheme.add(sid);
			}
			break;

		case NATURE:
			if (tag.equals("data")) {
				sid.setSongInforData("nature",
						m_Parser.getAttributeValue(0),
						m_Parser.getAttributeValue(1),
						m_Parser.getAttributeValue(2),
						m_Parser.getAttributeValue(3),
						m_Parser.getAttributeValue(4),
						m_Parser.getAttributeValue(5),
						m_Parser.getAttributeValue(6),
						m_Parser.getAttributeValue(7),
						m_Parser.getAttributeValue(8),
						m_Parser.getAttributeValue(9));
				Global.alNature.add(sid);
			}
			break;

		case TRAD:
			if (tag.equals("data")) {
				sid.setSongInforData("trad",
						m_Parser.getAttributeValue(0),
						m_Parser.getAttributeValue(1),
						m_Parser.getAttributeValue(2),
						m_Parser.getAttributeValue(3),
						m_Parser.getAttributeValue(4),
						m_Parser.getAttributeValue(5),
						m_Parser.getAttributeValue(6),
						m_Parser.getAttributeValue(7),
						m_Parser.getAttributeValue(8),
						m_Parser.getAttributeValue(9));
				Global.alTrad.add(sid);
			}
			break;

		case EQ:
			if (tag.equals("data")) {
				sid.setSongInforData("eq",
						m_Parser.getAttributeValue(0),
						m_Parser.getAttributeValue(1),
						m_Parser.getAttributeValue(2),
						m_Parser.getAttributeValue(3),
						m_Parser.getAttributeValue(4),
						m_Parser.getAttributeValue(5),
						m_Parser.getAttributeValue(6),
						m_Parser.getAttributeValue(7),
						m_Parser.getAttributeValue(8),
						m_Parser.getAttributeValue(9));
				Global.alEq.add(sid);
			}
			break;

		case ENG:
			if (tag.equals("data")) {
				sid.setSongInforData("eng",
						m_Parser.getAttributeValue(0),
						m_Parser.getAttributeValue(1),
						m_Parser.getAttributeValue(2),
						m_Parser.getAttributeValue(3),
						m_Parser.getAttributeValue(4),
						m_Parser.getAttributeValue(5),
						m_Parser.getAttributeValue(6),
						m_Parser.getAttributeValue(7),
						m_Parser.getAttributeValue(8),
						m_Parser.getAttributeValue(9));
				Global.alEng.add(sid);
			}
			break;

		case CLASS:
			if (tag.equals("data")) {
				sid.setSongInforData("class",
						m_Parser.getAttributeValue(0),
						m_Parser.getAttributeValue(1),
						m_Parser.getAttributeValue(2),
						m_Parser.getAttributeValue(3),
						m_Parser.getAttributeValue(4),
						m_Parser.getAttributeValue(5),
						m_Parser.getAttributeValue(6),
						m_Parser.getAttributeValue(7),
						m_Parser.getAttributeValue(8),
						m_Parser.getAttributeValue(9));
				Global.alClass.add(sid);
			}
			break;

		case SLEEP:
			if (tag.equals("data")) {
				sid.setSongInforData("sleep",
						m_Parser.getAttributeValue(0),
						m_Parser.getAttributeValue(1),
						m_Parser.getAttributeValue(2),
						m_Parser.getAttributeValue(3),
						m_Parser.getAttributeValue(4),
						m_Parser.getAttributeValue(5),
						m_Parser.getAttributeValue(6),
						m_Parser.getAttributeValue(7),
						m_Parser.getAttributeValue(8),
						m_Parser.getAttributeValue(9));
				Global.alSleep.add(sid);
			}
			break;
			
		// Server entries feed DownLoadManager. The serverList element sets the path segment, and
		// each data child adds a server base address, kept in document order, which is the order
		// getUseableMp3Server probes them.
		case SERVERLIST:
			if (tag.equals("serverList")) {
				// For example, an attribute value of "g1" becomes "g1/", ready to be joined before
				// "song/" or "txt/" in download URLs.
				Global.sGid = m_Parser.getAttributeValue(0) + "/";
			} else if (tag.equals("data")) {
				// Only attribute 1 is used, so a data element here must have at least two
				// attributes.
				String serverAddr = m_Parser.getAttributeValue(1);
				Global.alContentsServerURL.add(serverAddr);
			}
			break;
		}
	}
	
	/**
	 * Global.bRealServer chooses between the fixed host and Global.TEST_SERVER. Both choices end
	 * in the same document path, so only the host part differs.
	 */
	private String selectServer() {
		String xmlURL;
		if (Global.bRealServer) {
			xmlURL = "http://content.example/ks_xml/app06_content.xml";
		} else {
			xmlURL = Global.TEST_SERVER + "/ks_xml/app06_content.xml";
		}
		Log.v("Server", "XML : " + xmlURL);
		return xmlURL;
	}

	public void serverDataParsing(Context c) {
		// The type persists across elements and is never reset at end tags. In animal, data, data,
		// play, data, the first two data records go to alAnimal and the third goes to alPlay.
		int type = 0;
		int eventType;
		String tag;
		InputStream is = null;
		
		try {
			is = m_urlRecvContent.openStream();
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			m_Parser = factory.newPullParser();
			// Passing a null encoding lets the parser detect the encoding itself.
			m_Parser.setInput(is, null);
			eventType = m_Parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.END_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					tag = m_Parser.getName();

					// Any other name, including "data", leaves type unchanged, so the element is
					// handled under the most recent section.
					if (tag.equals("animal")) {
						type = ANIMAL;
					} else if (tag.equals("play")) {
						type = PLAY;
					} else if (tag.equals("life")) {
						type = LIFE;
					} else if (tag.equals("learn")) {
						type = LEARN;
					} else if (tag.equals("theme")) {
						type = THEME;
					} else if (tag.equals("nature")) {
						type = NATURE;
					} else if (tag.equals("trad")) {
						type = TRAD;
					} else if (tag.equals("eq")) {
						type = EQ;
					} else if (tag.equals("eng")) {
						type = ENG;
					} else if (tag.equals("class")) {
						type = CLASS;
					} else if (tag.equals("sleep")) {
						type = SLEEP;
					} else if (tag.equals("serverList")) {
						type = SERVERLIST;
					}
					
					// Called for section tags as well; for song categories these are ignored
					// because their name is not "data".
					setDataValue(type);
                     
					break;

				case XmlPullParser.TEXT:
					break;
				}
				// Advancing after the switch ensures every event, including the first, is examined
				// once before END_DOCUMENT ends the loop.
				eventType = m_Parser.next();
			}	
		} catch (Exception e) {
			Log.e("XMLParserError", e.getMessage());
		} finally {
			try {
				// Closing happens in finally so the stream is released on both success and
				// failure.
				if (is != null) is.close();
			} catch (Exception e) {}
		}
	}

	/**
	 * Uses the same loop as serverDataParsing, but reads from a file. The file name is joined
	 * directly to getFilePath(), so that path must already end with a separator.
	 */
	public void localDataParsing(Context c) {
		int type = 0;
		int eventType;
		String tag;
		InputStream is = null;

		try {
			String fileLocation = KebiSongDelegate.getFileManager().getFilePath();
			is = new FileInputStream(fileLocation + "app06_content.xml");
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			m_Parser = factory.newPullParser();
			m_Parser.setInput(is, null);
			eventType = m_Parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;

					case XmlPullParser.END_DOCUMENT:
						break;

					case XmlPullParser.START_TAG:
						tag = m_Parser.getName();

						if (tag.equals("animal")) {
							type = ANIMAL;
						} else if (tag.equals("play")) {
							type = PLAY;
						} else if (tag.equals("life")) {
							type = LIFE;
						} else if (tag.equals("learn")) {
							type = LEARN;
						} else if (tag.equals("theme")) {
							type = THEME;
						} else if (tag.equals("nature")) {
							type = NATURE;
						} else if (tag.equals("trad")) {
							type = TRAD;
						} else if (tag.equals("eq")) {
							type = EQ;
						} else if (tag.equals("eng")) {
							type = ENG;
						} else if (tag.equals("class")) {
							type = CLASS;
						} else if (tag.equals("sleep")) {
							type = SLEEP;
						} else if (tag.equals("serverList")) {
							type = SERVERLIST;
						}

						setDataValue(type);

						break;

					case XmlPullParser.TEXT:
						break;
					}
				eventType = m_Parser.next();
			}	
		} catch (Exception e) {
			Log.e("XMLParserError", e.getMessage());
		} finally {
			try {
				if (is != null) is.close();
			} catch (Exception e) {}
		}
	}

	/**
	 * Returns the URL chosen in the constructor, which is null if it was malformed.
	 */
	public URL getXMLUrl() {
		return m_urlRecvContent;
	}
}
