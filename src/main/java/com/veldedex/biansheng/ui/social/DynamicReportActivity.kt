/*
 * Shows a report form for one dynamic item, where the user picks a reason from a radio group,
 * writes an explanation and submits both to the report endpoint. setUpView wires up three things:
 * the toolbar's back button, a live character counter on the input, and the submit button.
 * loadData does nothing. The item's id comes from the launching intent's "dynamicId" extra and is
 * read only at submit time.
 */
package com.veldedex.biansheng.ui.social

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.RadioButton
import com.tordavia.nethelper.DefaultObserver
import com.tordavia.nethelper.DefaultScheduler
import com.tordavia.nethelper.RetrofitHelper
import com.veldedex.biansheng.R
import com.veldedex.biansheng.api.BaseResult
import com.veldedex.biansheng.api.IApiService
import com.veldedex.biansheng.api.ResultPost
import com.veldedex.biansheng.ext.showShort
import com.veldedex.biansheng.ui.base.AbsMvpAppCompatActivity
import com.veldedex.biansheng.ui.base.PresenterCustom
import com.veldedex.biansheng.ui.base.ViewCustom
import com.veldedex.biansheng.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_dynamic_report.*

class DynamicReportActivity :
    AbsMvpAppCompatActivity<ViewCustom, PresenterCustom>(),
    ViewCustom {

    override fun getLayoutResId() = R.layout.activity_dynamic_report

    override fun setUpView() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle("")
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Rewrites the counter as length/50 after each edit. The toast appears once the length
            // reaches 50 or more, but this code does not stop further typing.
            override fun afterTextChanged(s: Editable?) {
                if(s!=null){
                    val length = s.length
                    tvLeft.text = "$length/50"
                    if(length>=50){
                        this@DynamicReportActivity.showShort("不能输入更多内容了")
                    }
                }
            }

        })

        btnReport.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val text = etInput.text
                // Text made only of whitespace counts as empty, so it gets a toast and no request
                // is sent.
                if (TextUtils.isEmpty(text.trim())) {
                    this@DynamicReportActivity.showShort("请补充说明举报原因")
                    return
                }
                var service = RetrofitHelper.getInstance().createService(IApiService::class.java)
                var map = HashMap<String, String>()
                // The report type is sent as the visible label of the checked radio button, not as
                // the button's view id.
                map["type"] = findViewById<RadioButton>(radioGroup.checkedRadioButtonId).text.toString()
                // Needs the launching intent to carry a "dynamicId" string extra; the !! throws if
                // it is absent.
                map["did"] = intent.getStringExtra("dynamicId")!!
                // The content is sent untrimmed, even though the emptiness check above used the
                // trimmed text.
                map["content"] = etInput.text.toString()
                service.report(map)
                    .compose(DefaultScheduler.getDefaultTransformer())
                    .subscribe(object : DefaultObserver<BaseResult<ResultPost>?>() {
                        override fun onSuccess(baseResult: BaseResult<ResultPost>?) {
                            // Closes the screen only on code 0; a nonzero code keeps it open with
                            // the input, as a failure does.
                            if (null != baseResult && baseResult.code == 0) {
                                ToastUtils.showShort("您的举报已提交，我们会尽快核实处理")
                                finish()
                            } else {
                                ToastUtils.showShort("提交失败，请稍后重试")
                            }
                        }

                        // Any error from the request stream lands here and shows the same generic
                        // toast used for a rejected report.
                        override fun onFailure(e: Throwable?) {
                            ToastUtils.showShort("提交失败，请稍后重试")
                        }
                    })
            }
        })
    }

    // Nothing to load up front, since the only outside input is the intent extra read on submit.
    override fun loadData(savedInstanceState: Bundle?) {

    }

}
