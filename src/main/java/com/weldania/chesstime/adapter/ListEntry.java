/*
 * Wraps one list row as either a header text or a model object, chosen by the constructor;
 * adapters ask isHeader which kind they have.
 */
package com.weldania.chesstime.adapter;

import com.weldania.chesstime.game.BaseModel;

public class ListEntry {
  
  private boolean isHeader;
  
  private String header;
  
  private BaseModel game;

  /**
   * A model entry leaves header null and isHeader false.
   */
  public ListEntry(BaseModel obj) {
    this.game = obj;
  }
  
  public ListEntry(String header) {
    this.header = header;
    isHeader = true;
  }
  
  public boolean isHeader() {
    return isHeader;
  }

  public String getHeader() {
    return header;
  }

  public BaseModel getGame() {
    return game;
  }
  
  /**
   * Gives the header or the model's own text, which ArrayAdapter uses for its default text rows.
   */
  public String toString() {
    if (isHeader)
      return header;
    else
      return game.toString();
  }


}
