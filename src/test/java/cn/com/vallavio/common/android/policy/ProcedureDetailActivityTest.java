/*
 * Follows a process-flow page into its step details. setUp opens PolicyFlowActiviy with the extras
 * the in-force page sends, taps a procedure-detail link with tapLink and builds
 * ProcedureDetailActivity from the intent started for result. pageLoaded() waits for a step's HTML
 * and then sends onPageFinished by hand. backKey() calls the web view's key listener directly. The
 * tests follow num= links between the steps and baby- links that open documents, the phone dialog,
 * the map and the unit search.
 */
package cn.com.vallavio.common.android.policy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.model.ProcedureDetail;
import cn.com.vallavio.common.android.common.widget.PcGroupWebView;
import cn.com.vallavio.common.android.common.widget.PcGroupWebViewLayout;
import cn.com.vallavio.common.android.policy.correction.PolicyCorrectionActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static cn.com.vallavio.common.android.AppTestRunner.texts;
import static cn.com.vallavio.common.android.policy.Policy.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 process flow, J9 step detail with J14 documents, J15 phone, J16 map and the unit search link. */
@RunWith(AppTestRunner.class)
public class ProcedureDetailActivityTest {

	private ProcedureDetailActivity detail;
	private PcGroupWebView web;

	@Before
	public void setUp() throws Exception {
		reset();
		guangzhou();
		// the flow page of the in-force area, opened as the in-force page opens it
		String flowUrl = "http://127.0.0.1:" + localserver.ContentServer.port() + "/policy/flow/440100/11";
		Intent i = new Intent(app(), PolicyFlowActiviy.class).putExtra("title", "再生育审批办理流程").putExtra("url", flowUrl)
				.putExtra("address", "广东省广州市天河区");
		PolicyFlowActiviy flow = Robolectric.buildActivity(PolicyFlowActiviy.class, i).setup().get();
		PcGroupWebView flowWeb = ((PcGroupWebViewLayout) flow.findViewById(R.id.policy_flow_webview)).getWebView();
		assertEquals(flowUrl, shadowOf(flowWeb).getLastLoadedUrl());
		// A pcbabybrowser article link is taken over by the client, which opens the article with
		// id 5001.
		assertTrue(shadowOf(flowWeb).getWebViewClient().shouldOverrideUrlLoading(flowWeb, "pcbabybrowser://information-article/5001"));
		assertEquals("5001", shadowOf(flow).getNextStartedActivity().getStringExtra("push_id"));
		// The link names step id 11 with a=3 steps and b=1 as the current one; the client starts
		// it for a result.
		assertTrue(tapLink(flowWeb, fetch(flowUrl), "procedure-detail/11?a=3&b=1"));
		ShadowActivity.IntentForResult step = shadowOf(flow).getNextStartedActivityForResult();
		// Request code 4, the same value the detail returns as its result code when it is left
		// with back.
		assertEquals(4, step.requestCode);
		detail = Robolectric.buildActivity(ProcedureDetailActivity.class, step.intent).setup().get();
		web = ((PcGroupWebViewLayout) detail.findViewById(R.id.procedeure_detail_webview)).getWebView();
		// Every test starts on step 1.
		pageLoaded(1);
	}

	/** Waits for step num's page and tells the client it finished, as the web view does. */
	private void pageLoaded(int num) {
		// A step is recognised by its link to the next num; the last step has none, so step 3 is
		// recognised by its unit-search link instead.
		AppTestRunner.waitFor("step " + num, () -> web.getContent() != null && web.getContent().contains("num=" + (num + 1))
				|| num == 3 && web.getContent() != null && web.getContent().contains("baby-search-unit"));
		// The finished callback lets the client set the title and right button for the step just
		// shown.
		shadowOf(web).getWebViewClient().onPageFinished(web, "");
	}

	/** The back key reaching the web view: its key listener (the provider Robolectric gives the web view does not call it). */
	private void backKey() {
		// The listener is read from View's private mListenerInfo, and the assertion requires it to
		// consume the back key.
		View.OnKeyListener l = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
		assertTrue(l.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	private String title() {
		return ((TextView) detail.findViewById(R.id.app_top_banner_centre_text)).getText().toString();
	}

	private String right() {
		return ((TextView) detail.findViewById(R.id.app_top_banner_right_text)).getText().toString();
	}

	@Test
	public void flowLinkParsesIntoStepDetail() {
		ProcedureDetail d = (ProcedureDetail) detail.getIntent().getExtras().get("detail");
		// Joined as id, count, num, areaId: 11 3 1 from the flow link and 440100 the census area.
		assertEquals("11 3 1 440100", d.getId() + " " + d.getCount() + " " + d.getNum() + " " + d.getAreaId());
		assertEquals("广东省广州市天河区", detail.getIntent().getStringExtra("address"));
	}

	@Test
	public void stepsTitledByNumberWithCorrectOrSupplementAndBackWalksBack() throws Exception {
		assertEquals("第一步", title());
		assertEquals("纠错", right());
		detail.findViewById(R.id.app_top_banner_right_layout).performClick();
		Intent correct = started(detail);
		assertEquals(PolicyCorrectionActivity.class.getName(), correct.getComponent().getClassName());
		// The correction payload in insertStr lists this step's two units.
		assertEquals(2, new JSONObject(correct.getStringExtra("insertStr")).getJSONArray("units").length());

		// tapLink's result is not checked here; pageLoaded(2) fails if step 2 never loads.
		tapLink(web, web.getContent(), "num=2");
		pageLoaded(2);
		assertEquals("第二步", title());
		assertEquals("补充", right());
		detail.findViewById(R.id.app_top_banner_right_layout).performClick();
		Intent supply = started(detail);
		assertEquals(SupplementActivity.class.getName(), supply.getComponent().getClassName());
		assertEquals("广东省广州市天河区", supply.getStringExtra("address"));

		tapLink(web, web.getContent(), "num=3");
		pageLoaded(3);
		assertEquals("最后一步", title());

		// the back key walks back through the steps, then leaves with result 4
		shadowOf(web).setCanGoBack(true);
		// canGoBack is forced true so the key walks the web history back through the steps.
		backKey();
		assertEquals("第二步", title());
		assertEquals("补充", right());
		backKey();
		assertEquals("第一步", title());
		assertEquals("纠错", right());
		// Once back on step 1, onBackPressed finishes the screen and sets result 4.
		detail.onBackPressed();
		assertTrue(detail.isFinishing());
		assertEquals(4, shadowOf(detail).getResultCode());
	}

	@Test
	public void stepLinksOpenDocumentsPhoneMapAndUnitSearch() throws Exception {
		String page = web.getContent();
		// baby-webview links open a document in PolicyFileActivity.
		assertTrue(tapLink(web, page, "baby-webview/"));
		Intent file = started(detail);
		assertEquals(PolicyFileActivity.class.getName(), file.getComponent().getClassName());
		PolicyFileActivity doc = Robolectric.buildActivity(PolicyFileActivity.class, file).setup().get();
		PcGroupWebView docWeb = ((PcGroupWebViewLayout) doc.findViewById(R.id.policy_file_webview)).getWebView();
		String docUrl = shadowOf(docWeb).getLastLoadedUrl();
		assertTrue(fetch(docUrl).contains("独生子女父母光荣证"));
		// Inside a document a plain link is taken over by the client (true), unlike on the
		// announcement page.
		assertTrue(shadowOf(docWeb).getWebViewClient().shouldOverrideUrlLoading(docWeb, "http://www.portal.example/nation/347/3473048.html"));

		assertTrue(tapLink(web, page, "baby-tel/"));
		Dialog phone = ShadowDialog.getLatestDialog();
		// The dialog shows the number first; only the confirm button starts ACTION_CALL.
		assertTrue(dialogText().contains("02083456789"));
		phone.findViewById(R.id.policy_phone_dialog_confirm).performClick();
		Intent call = started(detail);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02083456789", call.getDataString());

		tapLink(web, page, "num=2");
		pageLoaded(2);
		// The map link is on step 2; its name and address go to PolicyMapActivity, which shows the
		// address.
		assertTrue(tapLink(web, web.getContent(), "baby-map/"));
		Intent map = started(detail);
		assertEquals("石牌街计生办", map.getStringExtra("name"));
		assertEquals("广州市天河区石牌东路12号", map.getStringExtra("address"));
		Activity shown = Robolectric.buildActivity(PolicyMapActivity.class, map).setup().get();
		assertTrue(texts(shown.getWindow().getDecorView()).contains("广州市天河区石牌东路12号"));

		tapLink(web, web.getContent(), "num=3");
		pageLoaded(3);
		// The last step's unit-search link opens the same QueryUnitActivity as the not-in-force
		// page.
		assertTrue(tapLink(web, web.getContent(), "baby-search-unit/"));
		Intent units = started(detail);
		assertEquals(QueryUnitActivity.class.getName(), units.getComponent().getClassName());
		assertEquals("查询办证单位", units.getStringExtra("title"));
	}

	@Test
	public void plainPageLinkIsNoStepAndFileLinkWithTitleOpensItsFile() throws Exception {
		String plain = "http://www.portal.example/nation/347/3473048.html";
		// A plain link is taken over but loaded in the same web view, with or without a query
		// string, and the step title stays 第一步.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, plain));
		assertEquals(plain, shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, plain + "?from=app"));
		assertEquals(plain + "?from=app", shadowOf(web).getLastLoadedUrl());
		assertEquals("第一步", title());
		String file = link(web.getContent(), "baby-webview/");
		// With &title appended, the document gets that title, while fileUrl is still only the text
		// after fileUrl= in the original link.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, file + "&title=所需材料"));
		Intent doc = started(detail);
		assertEquals(file.substring(file.indexOf("fileUrl=") + 8), doc.getStringExtra("fileUrl"));
		assertEquals("所需材料", doc.getStringExtra("title"));
	}
}
