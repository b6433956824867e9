package com.pelnodex.plant.domain.resp;

import com.pelnodex.plant.activity.domain.Product;

import java.util.List;

/**
 * A page of posts; count is the total the server holds, not the page size.
 */
public class ProductResp extends BaseResp {
	private int count;
	private List<Product> list;

	public int getCount() {
		return count;
	}

	public List<Product> getList() {
		return list;
	}
}
