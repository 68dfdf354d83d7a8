package cn.com.vallavio.common.android.policy.service;

import android.os.Bundle;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.common.model.ProcedureDetail;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;

/** The rules the step pages rest on: step titles in Chinese numerals and the parsing of flow and step urls. */
@RunWith(AppTestRunner.class)
public class PolicyServiceTest {

	private static String title(String num, String count) {
		Bundle b = new Bundle();
		b.putString("num", num);
		b.putString("count", count);
		return new PolicyService().setTopStep(b).getNumStr();
	}

	@Test
	public void stepTitlesCountInChineseAndTheLastIsLast() {
		assertEquals("第一步", title("1", "3"));
		assertEquals("第十步", title("10", "12"));
		assertEquals("第十二步", title("12", "20"));
		assertEquals("第二十步", title("20", "25"));
		assertEquals("第一百零五步", title("105", "200"));
		assertEquals("最后一步", title("3", "3"));
	}

	@Test
	public void flowAndStepUrlsGiveIdCountNumAndArea() {
		PolicyService s = new PolicyService();
		ProcedureDetail flow = s.paserFlowUrl("pcbabybrowser://procedure-detail/11?a=3&b=2&c=440100");
		assertEquals("11 3 2 440100", flow.getId() + " " + flow.getCount() + " " + flow.getNum() + " " + flow.getAreaId());
		ProcedureDetail step = s.paserProdureDetailUrl("http://host/policy/process?processId=12&count=1&num=1&areaId=110100");
		assertEquals("12 1 1 110100", step.getId() + " " + step.getCount() + " " + step.getNum() + " " + step.getAreaId());
	}
}
