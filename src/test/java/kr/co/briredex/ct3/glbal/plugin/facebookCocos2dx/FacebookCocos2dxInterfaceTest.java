package kr.co.briredex.ct3.glbal.plugin.facebookCocos2dx;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookCocos2dxInterfaceTest {
	private int stories;

	/** J19: postStory reaches the listener given to init. */
	@Test
	public void postStoryReachesListener() {
		FacebookCocos2dxInterface.init(new FacebookCocos2dxInterface.FacebookCocos2dxInterfaceListener() {
			@Override
			public void postStory() {
				stories++;
			}
		});
		FacebookCocos2dxInterface.postStory();
		assertEquals(1, stories);
		FacebookCocos2dxInterface.init(null);
	}
}
