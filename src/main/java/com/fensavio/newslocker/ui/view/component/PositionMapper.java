package com.fensavio.newslocker.ui.view.component;

/**
 * Maps one integer position to another integer position.
 */
public interface PositionMapper {

  public int mapPosition(int position);
}
