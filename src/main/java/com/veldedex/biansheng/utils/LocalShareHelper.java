package com.veldedex.biansheng.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Shares files through the system share sheet:
 * {@code LocalShareHelper.getBuilder().from(ctx).setFileType("image/jpg").to(11).addImageUri(uri).launch()}.
 */
public class LocalShareHelper {

    public static Builder getBuilder() {
        return new Builder();
    }

    public static class Builder {
        private Context context;
        private String fileType = "*/*";
        private int requestCode = -1;
        private final ArrayList<Uri> uris = new ArrayList<>();

        public Builder from(Context context) {
            this.context = context;
            return this;
        }

        /** The MIME type of the shared files, e.g. "image/jpg". */
        public Builder setFileType(String fileType) {
            this.fileType = fileType;
            return this;
        }

        /**
         * The request code the share sheet is started with when shared from an activity (its result comes
         * back to that activity's onActivityResult).
         */
        public Builder to(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /** A content:// Uri other apps may read (AppUtils.getUriForFile). */
        public Builder addImageUri(Uri uri) {
            uris.add(uri);
            return this;
        }

        /** Opens the share sheet: ACTION_SEND with one file, ACTION_SEND_MULTIPLE with more. */
        public void launch() {
            Intent send;
            if (uris.size() == 1) {
                send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.get(0));
            } else {
                send = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }
            send.setType(fileType);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(send, "分享到");
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(chooser, requestCode);
            } else {
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooser);
            }
        }
    }
}
