package com.alvator.alvator.mode.mine;

/**
 * 支出: Detail_In's page over the wallet stream with status 1, the money that went out.
 */
public class Detail_Out extends Detail_In {
    @Override
    protected int streamStatus() {
        return 1;
    }
}
