/*
 * Demo screen that builds a ShareOptions from three radio groups and sends it through ShareCore.
 * Each group's listener maps the checked button to a number and stores it in a field. The share
 * button calls testShare, which turns those fields into Builder calls, attaches a sample content
 * config for the chosen type and an empty ShareParams, then shows the options in a dialog whose
 * button starts oneKeyShare. Results come back as toasts.
 */
package com.game.usdk.plugin.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.game.usdk.lib.R;
import com.game.usdk.plugin.share.config.ImageShareConfig;
import com.game.usdk.plugin.share.config.MiniProgramShareConfig;
import com.game.usdk.plugin.share.config.ShareOptions;
import com.game.usdk.plugin.share.config.TextShareConfig;
import com.game.usdk.plugin.share.config.UrlShareConfig;
import com.game.usdk.plugin.share.params.ShareParams;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.ToastUtil;

/**
 * SDK demo 界面
 */
public class ShareDemoActivity extends Activity {

    RadioGroup radioGroupModel;
    RadioGroup radioGroupScene;
    RadioGroup radioGroupType;
    /**
     * -1 means not chosen; testShare then leaves the Builder's own model and scene untouched.
     */
    int model = -1;
    int scene = -1;
    /**
     * Starts at 1, so a text share is built even if the type group is never touched.
     */
    int type = 1;
    private EditText moneyEdit;
    boolean showSelector = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_share_demo_layout);
        initView();

        // Turns on LoggerU debug output for this demo.
        LoggerU.setDebug(true);
        LoggerU.setDebugLevel(3);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        radioGroupModel = findViewById(R.id.plugin_share_demo_radios_model);
        radioGroupScene = findViewById(R.id.plugin_share_demo_radios_scene);
        radioGroupType = findViewById(R.id.plugin_share_demo_radios_type);

        radioGroupModel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Runs on every change of the checked button, so the field always holds the latest
                // choice.
                model = getModelByViewID(i);
            }
        });
        radioGroupScene.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                scene = getSceneByViewID(i);
            }
        });
        radioGroupType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                type = getTypeByViewID(i);
            }
        });

        Button shareBtn = findViewById(R.id.plugin_share_demo_tv_share);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                testShare();
            }
        });

    }

    /**
     * 根据布局选择生成分享场景
     *
     * @param resId resId
     * @return int
     */
    private int getSceneByViewID(int resId) {
        // The "none" button and any unknown id both give -1, which keeps testShare from setting a
        // scene; the Wx session, Wx friend, QQ and QQ space buttons give 1 to 4, the values
        // ShareCore.init maps to scene objects.
        if (resId == R.id.plugin_share_demo_radios_scene_none) {
            return -1;
        } else if (resId == R.id.plugin_share_demo_radios_scene_wx_session) {
            return 1;
        } else if (resId == R.id.plugin_share_demo_radios_scene_wx_friend) {
            return 2;
        } else if (resId == R.id.plugin_share_demo_radios_scene_qq) {
            return 3;
        } else if (resId == R.id.plugin_share_demo_radios_scene_qq_space) {
            return 4;
        } else
            return -1;
    }

    /**
     * 根据布局选择生成分享类型
     *
     * @param resId resId
     * @return int
     */
    private int getTypeByViewID(int resId) {
        // Unknown ids fall back to 1 (text) rather than -1, so type is always one of 1 to 4.
        if (resId == R.id.plugin_share_demo_radios_type_text) {
            return 1;
        } else if (resId == R.id.plugin_share_demo_radios_type_image) {
            return 2;
        } else if (resId == R.id.plugin_share_demo_radios_type_url) {
            return 3;
        } else if (resId == R.id.plugin_share_demo_radios_type_minip) {
            return 4;
        } else
            return 1;
    }

    /**
     * 根据布局选择生成分享模式
     *
     * @param resId resId
     * @return int
     */
    private int getModelByViewID(int resId) {
        // The auto, local and wx buttons give 0, 1 and 2, the model values realShare resolves;
        // unknown ids give -1 and leave model unset.
        if (resId == R.id.plugin_share_demo_radios_model_auto) {
            return 0;
        } else if (resId == R.id.plugin_share_demo_radios_model_local) {
            return 1;
        } else if (resId == R.id.plugin_share_demo_radios_model_wx) {
            return 2;
        } else
            return -1;
    }

    /**
     * 测试发起一次分享
     */
    private void testShare() {

        ShareOptions.Builder builder = new ShareOptions.Builder();
        // Only values chosen in the radio groups are applied; -1 skips the call.
        if (model >= 0) {
            builder.model(model);
        }
        if (scene >= 0) {
            builder.scene(scene);
        }
        // Each case fills only the fields that type's config uses, with fixed sample values.
        if (type >= 0) {
            switch (type) {
                case 1:
                    TextShareConfig textShareConfig = new TextShareConfig();
                    textShareConfig.setContent("我是本地分享文案content。");
                    textShareConfig.setDesc("我是本地分享文案desc。");
                    builder.type(type, textShareConfig);
                    break;
                case 2:
                    ImageShareConfig imageShareConfig = new ImageShareConfig();
                    imageShareConfig.setImageUrl("https://img.example/pic/share_demo.png");
                    builder.type(type, imageShareConfig);
                    break;
                case 3:
                    UrlShareConfig urlShareConfig = new UrlShareConfig();
                    urlShareConfig.setTitle("网页title");
                    urlShareConfig.setDesc("网页desc。");
                    urlShareConfig.setThumbUrl("https://img.example/thumb_demo.png");
                    // The URL case also attaches a bitmap decoded from a drawable as the
                    // thumbnail, alongside the thumbnail URL.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gus_icon_refresh);
                    urlShareConfig.setThumbBmp(bitmap);
                    urlShareConfig.setShareUrl("https://share.example/dist/demo/");
                    builder.type(type, urlShareConfig);
                    break;
                case 4:
                    // The mini program case passes a config with no fields set.
                    MiniProgramShareConfig miniProgramShareConfig = new MiniProgramShareConfig();
                    builder.type(type, miniProgramShareConfig);
                    break;
            }
        }
        builder.sceneFlag("test_scene_flag");
        final ShareOptions shareOptions = builder.build();
        // The options carry an empty ShareParams, so whether parameters count as filled is decided
        // by ShareParams.isParamsConfig for the chosen scene.
        ShareParams shareParams = new ShareParams();
        shareOptions.setShareParams(shareParams);
        // Shows the built options as text first; the share starts only when the negative button is
        // pressed.
        AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setNegativeButton("发起分享", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Registers this activity as the Context on each press, then starts the
                        // share with a callback that reports results as toasts.
                        ShareCore.instance().with(ShareDemoActivity.this).oneKeyShare(shareOptions, new IShareCallback() {
                            @Override
                            public void shareSuccess() {
                                ToastUtil.toast(ShareDemoActivity.this, "分享成功。");
                            }

                            @Override
                            public void shareFail(int code, String msg) {
                                // -4：用户取消分享
                                if (code == -4) {
                                    Toast.makeText(ShareDemoActivity.this, "用户取消分享。", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Appends a full stop only when it is missing, so code -1 with
                                    // "AppID 等必要参数不能为空。" is shown unchanged after "分享失败:(-1)".
                                    msg = msg.trim().endsWith("。") ? msg : msg + "。";
                                    ToastUtil.toast(ShareDemoActivity.this, "分享失败:" + "(" + code + ")" + msg);
                                }
                            }
                        });
                    }
                })
                .setMessage(shareOptions.toString())
                .create();
        dialog.show();


    }

}
