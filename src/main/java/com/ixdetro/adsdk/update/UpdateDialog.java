/*
 * Shows the update prompt using the entity and configuration held by the UpdateManager singleton,
 * then acts on the user's choice. The constructor reads the entity, picks a layout by style, sizes
 * the window and binds the views, so the manager must already hold its entity and configuration
 * when the dialog is created. The update button either opens the store listing or, when the entity
 * allows direct download, gets storage permission and starts UpdateService. A forced upgrade hides
 * the close control, swallows the back key and keeps the dialog open after a button press.
 */
package com.ixdetro.adsdk.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixdetro.adsdk.R;
import com.ixdetro.adsdk.utils.ActivityUtils;
import com.ixdetro.adsdk.utils.AlertDialog;
import com.ixdetro.adsdk.utils.PermissionUtils;
import com.ixdetro.adsdk.utils.ScreenUtils;

import java.util.List;

public class UpdateDialog extends Dialog implements View.OnClickListener {

    /**
     * Taken from the configuration and may be null, in which case clicks still act but notify no
     * one.
     */
    private OnButtonClickListener buttonClickListener;

    private Context context;
    private UpdateManager manager;
    /**
     * Read once from the entity in init. It decides whether the close control is hidden, whether
     * the back key is blocked and whether clicks dismiss.
     */
    private boolean forcedUpgrade;
    private Button update;

    public UpdateDialog(@NonNull Context context) {
        super(context, R.style.UpdateDialog);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.manager = UpdateManager.getInstance();
        // The manager's own forced flag, which picks the title in initView, is set separately
        // through setForcedUpgrade.
        this.forcedUpgrade = manager.getUpdateEntity().isForce();
        // getConfiguration() is dereferenced directly, so a configuration must be set on the
        // manager before this dialog is constructed.
        this.buttonClickListener = manager.getConfiguration().getOnButtonClickListener();
        View view;
        // Styles 1 to 4 each pick their own layout. Any other value, including 0 when the style
        // was missing from the config, falls back to the style 1 layout.
        switch (manager.getUpdateEntity().getStyle()) {
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.sdk_dialog_update_style1, null);
                break;
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.sdk_dialog_update_style2, null);
                break;
            case 3:
                view = LayoutInflater.from(context).inflate(R.layout.sdk_dialog_update_style3, null);
                break;
            case 4:
                view = LayoutInflater.from(context).inflate(R.layout.sdk_dialog_update_style4, null);
                break;
            default:
                view = LayoutInflater.from(context).inflate(R.layout.sdk_dialog_update_style1, null);
                break;
        }
        // Every layout must contain the ids that initView looks up. A missing id gives null, which
        // fails on first use.
        setContentView(view);
        setWindowSize();
        initView(view);
    }

    private void initView(View view) {
        View ibClose = view.findViewById(R.id.ib_close);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvSize = view.findViewById(R.id.tv_size);
        TextView tvDescription = view.findViewById(R.id.tv_description);
        update = view.findViewById(R.id.btn_update);
        View line = view.findViewById(R.id.line);

        update.setOnClickListener(this);
        ibClose.setOnClickListener(this);

        // Hides the close control and its divider. Returning true for BACK consumes the key, so
        // the dialog cannot be backed out of. Other keys return false and are handled normally.
        if (forcedUpgrade) {
            line.setVisibility(View.GONE);
            ibClose.setVisibility(View.GONE);
            setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }

        // The title message is a format pattern, with the version name as its argument. For
        // example, a pattern containing %s with the name 2.1 shows 2.1 in its place. Without a
        // version name, the layout's own title stays.
        if (!TextUtils.isEmpty(manager.getUpdateEntity().getVerName())) {
            tvTitle.setText(String.format(manager.getUpdateEntity().getTitleMsg(), manager.getUpdateEntity().getVerName()));
        }

        // Runs after the normal title, so when the manager flags a forced upgrade, the forced
        // title replaces it.
        if (manager.isForcedUpgrade()) {
            tvTitle.setText(manager.getUpdateEntity().getTitleMsgForce());
        }

        // The size line is made visible only when a size string exists. Otherwise it keeps the
        // visibility set in the layout.
        if (!TextUtils.isEmpty(manager.getUpdateEntity().getFileSize())) {
            tvSize.setText(String.format("新版本大小：%s", manager.getUpdateEntity().getFileSize()));
            tvSize.setVisibility(View.VISIBLE);
        }

        // The config text carries literal backslash-n pairs. These are turned into real line
        // breaks for display.
        tvDescription.setText(manager.getUpdateEntity().getVerLog().replace("\\n", "\n"));

        // Styles 2 and 3 get black button text. Every other style, including the fallback, gets
        // white.
        switch (manager.getUpdateEntity().getStyle()) {
            case 2:
            case 3:
                update.setTextColor(Color.BLACK);
                break;
            default:
                update.setTextColor(Color.WHITE);
                break;
        }
    }

    private void setWindowSize() {
        // Touching outside never closes the dialog, whether or not the upgrade is forced. Only the
        // close control, the update button or the back key (when not forced) can close it.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The width is 75% of the screen width, truncated to an int. For example, 1080 px gives
        // 810 px. The height wraps the content and the window is centered.
        attributes.width = (int) (ScreenUtils.getScreenWidth() * 0.75f);
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
    }

    @Override
    public void onClick(View v) {
        // Close reports code 1 and update reports code 0 to the listener. Both dismiss first
        // unless the upgrade is forced.
        if (v.getId() == R.id.ib_close) {
            if (!forcedUpgrade) dismiss();
            if (buttonClickListener != null) {
                buttonClickListener.onButtonClick(1);
            }
        } else if (v.getId() == R.id.btn_update) {
            if (!forcedUpgrade) dismiss();
            if (buttonClickListener != null) {
                buttonClickListener.onButtonClick(0);
            }
            // When direct download is off, only the store is opened. No permission request is made
            // and no service is started.
            if (!manager.getUpdateEntity().isDownload()) {
                goToPlayStore();
                return;
            }
            // Direct download needs storage permission first. UpdateService is started immediately
            // if the permission is already granted, or later from onGranted after the request.
            if (!PermissionUtils.isGranted("android.permission-group.STORAGE")) {
                PermissionUtils.permission("android.permission-group.STORAGE")
                        .rationale(new PermissionUtils.OnRationaleListener() {
                            @Override
                            public void rationale(ShouldRequest shouldRequest) {
                                // Lets the user continue or abandon the request through a dialog
                                // on the top activity.
                                showRationaleDialog(shouldRequest);
                            }
                        })
                        .callback(new PermissionUtils.FullCallback() {
                            @Override
                            public void onGranted(@NonNull List<String> permissionsGranted) {
                                context.startService(new Intent(context, UpdateService.class));
                            }

                            @Override
                            public void onDenied(@NonNull List<String> permissionsDeniedForever,
                                                 @NonNull List<String> permissionsDenied) {
                                // Only a permanent denial leads to the settings prompt. A plain
                                // denial ends without further action.
                                if (!permissionsDeniedForever.isEmpty()) {
                                    showOpenAppSettingDialog();
                                }
                            }
                        })
                        .theme(new PermissionUtils.ThemeCallback() {
                            @Override
                            public void onActivityCreate(@NonNull Activity activity) {
                                // make the permission request activity translucent
                                ScreenUtils.convertActivityToTranslucent(activity);
                            }
                        })
                        .request();
            } else {
                context.startService(new Intent(context, UpdateService.class));
            }
        }
    }

    /**
     * Tries the market scheme first. If no activity handles it, the ActivityNotFoundException
     * leads to the same view request for the web store page. NEW_TASK is added because the context
     * may not be an activity.
     */
    private void goToPlayStore() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Static, and shown on the top activity rather than on this dialog. It does nothing if there
     * is no top activity or it is finishing. OK resumes the request with again(true), Cancel ends
     * it with again(false), and the dialog cannot be dismissed any other way.
     */
    public static void showRationaleDialog(final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null || activity.isFinishing()) return;
        AlertDialog.newBuilder(activity)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(R.string.sdk_permission_rationale_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shouldRequest.again(true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shouldRequest.again(false);
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Shown after a permanent denial. OK opens the app details settings, where storage access can
     * be granted by hand, and Cancel simply closes. Like the rationale dialog, it is skipped when
     * there is no live top activity.
     */
    public static void showOpenAppSettingDialog() {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null || activity.isFinishing()) return;
        AlertDialog.newBuilder(activity)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(R.string.sdk_permission_denied_forever_message)
                .setPositiveButton(
                        android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PermissionUtils.launchAppDetailsSettings();
                            }
                        }
                )
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(false)
                .create()
                .show();
    }

}
