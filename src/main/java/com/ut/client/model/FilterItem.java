/*
 * Carries one filter's settings as independent mutable properties, and no method builds, applies
 * or cross-checks them, so nothing keeps the display name, code and GPU filter of one item in
 * step. The gpuImageFilter field holds a reference to a GPUImage filter object, so the item keeps
 * that instance alive, and two items given the same instance share it.
 */
package com.ut.client.model;

import com.ut.client.widget.gpuimage.FilterTools;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * One video filter of the filter list: display name, file name part, ffmpeg filter code and GPU filter.
 */
public class FilterItem {

    private String name;
    private String nameStr;
    private String code;
    private String coverUrl;
    /**
     * Defaults to 0, the same as a real first position, so an unset index cannot be told apart
     * from index 0.
     */
    private int index;
    private FilterTools.FilterType filterType;
    private GPUImageFilter gpuImageFilter;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameStr() {
        return nameStr;
    }

    public void setNameStr(String nameStr) {
        this.nameStr = nameStr;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public FilterTools.FilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(FilterTools.FilterType filterType) {
        this.filterType = filterType;
    }

    public GPUImageFilter getGpuImageFilter() {
        return gpuImageFilter;
    }

    public void setGpuImageFilter(GPUImageFilter gpuImageFilter) {
        this.gpuImageFilter = gpuImageFilter;
    }
}
