/*
 * Describes one TV channel: id, content rating, access flags, group, title, alias, logos, type,
 * stream and VOD library URLs, plus a search text built from title and group. isWatchable compares
 * the channel rating with the parental control setting read from Settings. toByteArray and
 * fromByteArray write and read the fields as one fixed binary record. The tags value is not part
 * of that record; it is rebuilt when a record is read or when setTitle or setGroup run.
 */
package com.calvezo.app.api.model;

import com.calvezo.app.Settings;
import com.calvezo.app.api.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Channel{

	private int _id;
	private int _contentRating;
	private boolean _adultContent;
	private boolean _hasTvGuide;
	private boolean _isFree;
	private boolean _isFreeSdMode;
	private boolean _isUpnpEnabled;
	private String _group;
	private String _title;
	private String _alias;
	private String _logo;
	private String _logoBig;
	private String _logoExtraBig;
	private String _type;
	private String _url;
	private String _vod_library_url;
    /**
     * Search text made of the title, a space and the group; a null part appears as the text
     * "null".
     */
    private String _tags;

	public Channel() {
		super();
	}
	public Channel(int id, int contentRating, boolean adultContent, boolean hasTvGuide, boolean isFree, boolean isFreeSdMode,
        boolean isUpnpEnabled, String group, String title, String alias, String logo, String logoBig, String logoExtraBig,
        String type, String url, String vodLibraryUrl) {
		super();
		_id = id;
		_contentRating = contentRating;
		_adultContent = adultContent;
		_hasTvGuide = hasTvGuide;
		_isFree = isFree;
		_isFreeSdMode = isFreeSdMode;
        _isUpnpEnabled = isUpnpEnabled;
		_group = group;
		_title = title;
                _alias = alias;
		_logo = logo;
		_logoBig = logoBig;
		_logoExtraBig = logoExtraBig;
		_type = type;
		_url = url;
		_vod_library_url = vodLibraryUrl;
        _tags = title + " " + group;
	}
	public int getId(){
		return _id;
	}

	public int getContentRating(){
		return _contentRating;
	}

	public boolean isAdultContent() {
		return _adultContent;
	}

	public boolean isHasTvGuide() {
		return _hasTvGuide;
	}

	public boolean isFree() {
		return _isFree;
	}

	public boolean isFreeSdMode() {
		return _isFreeSdMode;
	}

	public String getGroup(){
		return _group;
	}
	public String getTitle(){
		return _title;
	}
	public String getAlias(){
		return _alias;
	}
	public String getLogo(){
		return _logo;
	}       
        
	public String getType(){
		return _type;
	}
	public String getUrl(){
		return _url;
	}
	public String getVodUrl(){
		return _vod_library_url;
	}
    public String getTags() {
        return _tags;
    }
    public boolean isVod() {
        return (_type != null &&_type.equalsIgnoreCase("vod"));
    }

	public boolean isVox () {
		return (_type != null && _type.equalsIgnoreCase("vox"));
	}

	public void setId(int id) {
		_id = id;
	}
	public void setContentRating(int contentRating) {
		_contentRating = contentRating;
	}
	public void setAdultContent(boolean adultContent) {
		_adultContent = adultContent;
	}
	public void setHasTvGuide(boolean hasTvGuide) {
		_hasTvGuide = hasTvGuide;
	}
	public void setFree(boolean isFree) {
		_isFree = isFree;
	}
	public void setFreeSdMode(boolean isFreeSdMode) {
		_isFreeSdMode = isFreeSdMode;
	}

	public boolean isUpnpEnabled() {
		return _isUpnpEnabled;
	}

	public void setUpnpEnabled(boolean upnpEnabled) {
		_isUpnpEnabled = upnpEnabled;
	}

	public void setGroup(String group) {
		_group = group;
        // Only setGroup and setTitle rebuild the tags; the other setters leave them as they are.
        _tags = getTitle() + " " + _group;
	}
	public void setTitle(String title) {
		_title = title;
        _tags = title + " " + getGroup();
	}
	public void setLogo(String logo) {
		_logo = logo;
	}
	public void setType(String type) {
		_type = type;
	}
	public void setUrl(String url) {
		_url = url;
	}

	public String getLogoBig() {
		return _logoBig;
	}
	public void setLogoBig (String logoBig) {
		_logoBig = logoBig;
	}

	public String getLogoExtraBig () {
		return _logoExtraBig;
	}
	public void setLogoExtraBig (String logoExtraBig) {
		_logoExtraBig = logoExtraBig;
	}

	public boolean isFake() {
		String link = getUrl();
		// True only for a type of exactly "web" in lowercase with a non-empty URL, while isVod and
		// isVox ignore case.
		return "web".equals(getType()) && link != null && link.length() > 0;
	}

	public boolean isWatchable() {
		boolean allowed = true;

		// A zero or negative stored rating gives 0 here and so counts as unrated.
		int ccr = getBinaryContentRating(getContentRating());
        int acr = Settings.getInstance().getParentalControl().getAllowedContentRating();

		if (ccr == 0 || acr == 0 || ccr == -1 || acr == -1) {
			// no rating or no restriction: always allowed
		} else {
			// Blocked when the channel's age bit is above the allowed age bits, or when both
			// values share a flag bit in 0xff00. Example: channel 0x0104 against allowed 0x0108
			// passes the age test (4 is less than 8) but both carry flag 0x0100, so it is blocked.
			if (((ccr & 0x007f) > (acr & 0x007f)) || (ccr & 0xff00 & (acr & 0xff00)) != 0) {
				allowed = false;
			}
		}

		return allowed;
	}

	// Keeps only the highest age bit of the low 6 bits plus the flag bits 8-15
	private int getBinaryContentRating(int contentRating) {
		int bcr = 0;
		if (contentRating > 0){
			int age =   contentRating & 63;
			int b = 32;
			while(b != 0) {
				if (bcr == 0){
					bcr = b & age;
				} else {
					age = age & ~b;
				}
				b >>= 1;
			}
			// For 0x0106 the loop finds bit 4 first and then clears bit 2, so this gives 0x0104;
			// bits 6 and 7 never survive.
			bcr = (0xff00 | age) & contentRating;
		}
		return bcr;
	}

	/**
	 * Reads the fields in exactly the order toByteArray writes them, which differs from the
	 * declaration order because the UPnP flag follows the URL, so any change needs the same change
	 * on both sides. On a read error the message is logged; fields read so far keep their new
	 * values, while the rest, including the tags, keep their old ones.
	 */
	public void fromByteArray(byte[] data){
	    ByteArrayInputStream bytes = new ByteArrayInputStream(data);
	    DataInputStream in = new DataInputStream(bytes);
	    try {
	    	_id = in.readInt();
	    	_contentRating = in.readInt();
	    	_adultContent = in.readBoolean();
	    	_hasTvGuide = in.readBoolean();
	    	_isFree = in.readBoolean();
	    	_isFreeSdMode = in.readBoolean();
	    	_group = in.readUTF();
	    	_title = in.readUTF();
	    	_logo = in.readUTF();
	    	_logoBig = in.readUTF();
	    	_type = in.readUTF();
	    	_url = in.readUTF();
	    	_isUpnpEnabled = in.readBoolean();
	    	_alias = in.readUTF();
	    	_logoExtraBig = in.readUTF();
	    	_vod_library_url = in.readUTF();
	    	_tags = _title + " " + _group;
			in.close();
		} catch (Exception e) {
			Log.d(e.getMessage());
		}
	    
	}
	public byte[] toByteArray(){
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// writeUTF throws on a null string or on text longer than 65535 encoded bytes; the error
		// is logged and the bytes written up to that point are returned.
		try {
	    	out.writeInt(_id);
	    	out.writeInt(_contentRating);
	    	out.writeBoolean(_adultContent);
	    	out.writeBoolean(_hasTvGuide);
	    	out.writeBoolean(_isFree);
	    	out.writeBoolean(_isFreeSdMode);
	    	out.writeUTF(_group);
	    	out.writeUTF(_title);
	    	out.writeUTF(_logo);
	    	out.writeUTF(_logoBig);
	    	out.writeUTF(_type);
	    	out.writeUTF(_url);
	    	out.writeBoolean(_isUpnpEnabled);
	    	out.writeUTF(_alias);
	    	out.writeUTF(_logoExtraBig);
	    	out.writeUTF(_vod_library_url);
			out.close();
		} catch (Exception e) {
			Log.d(e.getMessage());
		}
		return bytes.toByteArray();
	}

    @Override
    public String toString() {
        String type = getType();
        // A null or empty type is shown as "default".
        type = (type != null && type.length() > 0) ? type : "default";
        return getId() + ": '" + getTitle() + "' (" + type + ")";
    }
	
}
