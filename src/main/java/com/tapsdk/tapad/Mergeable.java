package com.tapsdk.tapad;

import java.util.List;

/**
 * 可合并组件接口。
 *
 */
public interface Mergeable {

    /**
     * 返回组件名称。
     *
     * @return 组件名称
     */
    String getName();

    /**
     * 将当前组件与给定的组件列表合并。
     *
     * @param componentList 组件列表
     * @param lengthList    另一组组件列表
     */
    void mergeWith(List<Mergeable> componentList, List<Mergeable> lengthList);
}
