package cn.com.vallavio.common.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class SmokeTest {
	@Test
	public void resources() throws Exception {
		assertEquals("SecondBirth", RuntimeEnvironment.getApplication().getString(R.string.app_name));
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://cmt.example/x").openConnection();
		assertEquals(404, c.getResponseCode());
	}
}
