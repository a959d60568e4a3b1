package vn.com.mimenix.projectbase.adapterV1;

import org.json.JSONException;

import vn.com.mimenix.projectbase.network.VegaJson;

/**
 * The reply of a VegaRequestV1; the same as VegaJson.
 */
public class VegaJsonV1 extends VegaJson {

    public VegaJsonV1(String json) throws JSONException {
        super(json);
    }
}
