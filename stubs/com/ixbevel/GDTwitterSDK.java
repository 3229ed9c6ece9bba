// Stand-in for the share library (outside code that can't be had): a plain-text share of the
// words, started for a result.
package com.ixbevel;

import android.app.Activity;
import android.content.Intent;

import com.ixbevel.dto.GDTwitterShareResult;

public class GDTwitterSDK {
    public static void twitterShareWord(Activity activity, String words, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, words);
        activity.startActivityForResult(intent, requestCode);
    }

    public static GDTwitterShareResult handleShareResult(int resultCode, Intent data) {
        return new GDTwitterShareResult(resultCode == Activity.RESULT_OK);
    }
}
