// Stand-in for the Amazon Appstore purchasing SDK: the answer to an item data request.
package com.amazon.inapp.purchasing;

public class ItemDataResponse {
}
