package com.prirerex.Android.model;

import com.prirerex.Android.model.vo.LinkDescriptor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The href of an image and of its down-sampled renditions, each keyed by the length of its longer
 * side in pixels. It is stored serialized in a single column, so its fields must stay
 * serializable.
 */
public class DynamicSizedImageHref implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String _defaultHref;

    /**
     * Sorted by size, smallest first.
     */
    private final TreeMap<Integer, String> _downSamples = new TreeMap<Integer, String>();

    public DynamicSizedImageHref(LinkDescriptor link) {
        _defaultHref = link.href;
        if (link.downSamplesDescriptor != null && link.downSamplesDescriptor.downSamples != null) {
            _downSamples.putAll(link.downSamplesDescriptor.downSamples);
        }
    }

    /**
     * The href of the full size image.
     */
    public String getDefaultHref() {
        return _defaultHref;
    }

    /**
     * Picks the smallest down-sample whose size covers the longer side of the requested area,
     * scaled by sizePercent (1.0 is full size). When no down-sample is large enough, the full size
     * image is returned. For example, with down-samples 320 and 640, a 500 x 300 area at 1.0 gives
     * the 640 one, and at 0.5 the 320 one.
     */
    public String getHrefForSize(int width, int height, float sizePercent) {
        int needed = (int) Math.ceil(Math.max(width, height) * sizePercent);
        Map.Entry<Integer, String> entry = _downSamples.ceilingEntry(needed);
        return entry == null ? _defaultHref : entry.getValue();
    }

    /**
     * Every href this image can be loaded from, smallest down-sample first and the full size image
     * last.
     */
    public List<String> getHrefsForAllSizes() {
        List<String> hrefs = new ArrayList<String>(_downSamples.values());
        if (_defaultHref != null) {
            hrefs.add(_defaultHref);
        }
        return hrefs;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof DynamicSizedImageHref)) {
            return false;
        }
        DynamicSizedImageHref href = (DynamicSizedImageHref) other;
        return (_defaultHref == null ? href._defaultHref == null : _defaultHref.equals(href._defaultHref))
                && _downSamples.equals(href._downSamples);
    }

    @Override
    public int hashCode() {
        return (_defaultHref == null ? 0 : _defaultHref.hashCode()) * 31 + _downSamples.hashCode();
    }
}
