package com.veldedex.biansheng.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.veldedex.biansheng.R;

public class SpanUtils {

    /**
     * A reply as shown in the comment list: "回复" + the replied user's name (in the accent colour) + "：" + the
     * reply text. userId names the replied user; the row itself is what opens a reply, so the name is not a link.
     */
    public static SpannableStringBuilder makeReplyCommentSpan(Context context, String userId, String userName,
                                                              String content) {
        SpannableStringBuilder builder = new SpannableStringBuilder("回复");
        int start = builder.length();
        builder.append(userName);
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent)),
                start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("：");
        if (content != null) {
            builder.append(content);
        }
        return builder;
    }
}
