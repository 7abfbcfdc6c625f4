package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.resources2.StringIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The numeric ids that the code holds resolve to the app's own resources. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest
{
    @Test
    public void pinnedStringIdResolvesToTheNamedString()
    {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("business_downloading_task", context.getResources().getResourceEntryName(StringIds.business_downloading_task));
        assertEquals(com.renvaro.selfservice.b3living.R.string.app_name, context.getResources().getIdentifier("app_name", "string", context.getPackageName()));
    }
}
