package com.pelnodex.plant.domain.resp;

import com.pelnodex.plant.activity.domain.ProductComment;

import java.util.List;

/**
 * A page of a post's comments.
 */
public class ProductCommentResp extends BaseResp {
	private List<ProductComment> list;

	public List<ProductComment> getList() {
		return list;
	}
}
