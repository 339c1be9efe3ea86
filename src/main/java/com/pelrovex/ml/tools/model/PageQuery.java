/*
 * Base paging parameters: 1-based page number and page size.
 */
package com.pelrovex.ml.tools.model;

import lombok.Data;

/**
 * 分页查询: 页码从 1 开始
 */
@Data
public class PageQuery {

    private int pageNum = 1;

    private int pageSize = 10;

    /**
     * With pageNum 3 and pageSize 10, 20 rows are skipped; pageNum 0 gives -10.
     */
    public int getOffset() {
        return (pageNum - 1) * pageSize;
    }
}
