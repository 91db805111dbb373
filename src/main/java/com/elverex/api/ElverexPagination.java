/*
 * Holds the query string for the next page of results; a null string means there is no further
 * page, which hasPagination reports as false.
 */
package com.elverex.api;

public class ElverexPagination {

    protected String mPaginationQueryString;


    public String getPaginationQueryString() {
        return mPaginationQueryString;
    }

    public void setPaginationQueryString(String paginationQueryString) {
        this.mPaginationQueryString = paginationQueryString;
    }

    public boolean hasPagination() {
        return (mPaginationQueryString != null);
    }
}
