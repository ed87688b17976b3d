// Stand-in for the WeChat SDK: the message of a share.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;
import android.os.Bundle;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public void setThumbImage(Bitmap bitmap) {
		thumbData = WXImageObject.toPng(bitmap);
	}

	/**
	 * Plain key names, unlike the WeChat SDK's prefixed bundle keys.
	 */
	void toBundle(Bundle bundle) {
		bundle.putString("title", title);
		bundle.putString("description", description);
		bundle.putByteArray("thumbData", thumbData);
		mediaObject.toBundle(bundle);
	}

	public interface IMediaObject {
		void toBundle(Bundle bundle);
	}
}
