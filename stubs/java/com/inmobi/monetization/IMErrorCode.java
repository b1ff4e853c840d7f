// Stand-in for the InMobi SDK (com.inmobi.monetization.IMErrorCode): a load error; the stand-in
// never fails a load, so it has none.
package com.inmobi.monetization;

public enum IMErrorCode {
}
