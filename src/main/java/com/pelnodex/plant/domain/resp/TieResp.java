/*
 * Response holder that wraps a list of TieType items; the setter stores the list reference it is
 * given.
 */
package com.pelnodex.plant.domain.resp;

import com.pelnodex.plant.activity.domain.TieType;

import java.util.List;

/**
 * 话题贴列表
 *
 */
public class TieResp  {

    private List<TieType> list;

    public List<TieType> getList() {
        return list;
    }

    public void setList(List<TieType> list) {
        this.list = list;
    }
}
