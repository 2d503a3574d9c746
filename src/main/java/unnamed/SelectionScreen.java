/*
 * Runs a multi-step screen fed by server replies held in a shared PlayerData. enter sends a first
 * request and parks in waiting layer 106, and update turns each ready flag into the next layer.
 * onKey moves between layers and sends further packets, while render paints whichever layer is
 * active. Layer 110 shows an info box with two buttons, 113 pages through a long text, and 111
 * shows one of two lists chosen from a strip. In layer 111, phase tracks whether the strip, the
 * list, a pending choice or an error box has focus. The class also paints the cursor mark and the
 * rows of its ScrollList instances.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SelectionScreen extends UiNode implements CursorPainter, ItemPainter {
	/**
	 * First text line shown on the current page of layer 113, always a multiple of itemHeight.
	 */
	private byte scroll;
	private RichText titleBlock;
	private Rect frame;
	private RichText textBlock;
	private byte page;
	private byte phase;
	private byte focus;
	private byte[] keys;
	private ScrollList listA;
	private ScrollList listB;
	private byte pageCount;
	/**
	 * Number of text lines that fit on one page of layer 113.
	 */
	private byte itemHeight;
	/**
	 * 0 while the left list (listA) is shown, 1 for the right list (listB).
	 */
	private byte list;
	private PlayerData profile;

	public SelectionScreen() {
		this.keys = new byte[] { 125, 126 };
	    this.list = 0;
		this.profile = PacketRouter.getDialogState();
	}

	/**
	 * infoReady is cleared before packet 0 goes out, so update moves on only after a fresh reply
	 * sets it again.
	 */
	public final void enter() {
		AudioManager.getInstance().setEnabled(true);
	    this.profile.infoReady = false;
		this.profile.sendPacket(new Packet(0));
		super.layer = 106;
	}

	public final void onKey(int num) {
	    if (super.layer == 110) {
	      // Key 22 leaves the screen entirely, turning off the audio that enter turned on.
	      if (num == 22) {
	    	  AudioManager.getInstance().setEnabled(false);
	          this.pop();
	          return;
	      }
	      if (num == 3) {
	         this.focus = 0;
	         return;
	      } else if (num == 1) {
	         this.focus = 1;
	         return;
	      } else if (num == 21 || num == 5) {
	         // Focus 0 requests the selected entry's text as packet 2 carrying its id, then waits
	         // in 106 until textReady is set. With no selection (-1) the key does nothing.
	         if (this.focus == 0) {
	            if (this.profile.selectedId != -1) {
	            	this.profile.textReady = false;
	    			PlayerData conn = this.profile;
	    			short id = (short) this.profile.selectedId;
	    			PlayerData conn1 = conn;
	    			Packet packet;
	    			(packet = new Packet(2)).writeShort(id);
	    			conn1.sendPacket(packet);
	                super.layer = 106;
	                return;
	            }
	         } else if (this.focus == 1) {
	        	  // Focus 1 requests the list data with packet 4 and waits in 106 until
	        	  // dialogPending is set.
	        	  this.profile.dialogPending = false;
	              UiRenderer.setItems(this.keys);
	              this.profile.sendPacket(new Packet(4));
	              super.layer = 106;
	              return;
	         }
	      }
	      
	   } else if (super.layer == 113) {
	      if (num == 0){
	         if (this.page > 1) {
	            --this.page;
	            this.scroll = (byte)((this.page - 1) * this.itemHeight);
	            return;
	         }
	      } else if (num == 2) {
	         // Paging forward stops at page pageCount + 1, the total render shows, so the partial
	         // last page stays reachable. For example, 30 lines at 14 per page give pageCount 2
	         // and pages 1 to 3.
	         if (this.page - 1 < this.pageCount) {
	            ++this.page;
	            this.scroll = (byte)((this.page - 1) * this.itemHeight);
	            return;
	         }
	      } else if (num == 21 || num == 5 || num == 22) {
	         super.layer = 110;
	         return;
	      }
	   } else if (super.layer == 111) {
	      Result result;
	      // In phase 102 the strip has focus. Code 1 leaves the lists for the info box, other
	      // non-zero codes are ignored, and code 0 carries the chosen action in value.
	      if (this.phase == 102) {
	         if ((result = UiRenderer.navigationAction(num)).code == 1) {
	            WidgetStack.getInstance().clear();
	            super.layer = 110;
	            return;
	         }

	         if (result.code != 0) {
	            return;
	         }

	         // Entering the list puts its cursor on the first visible row and hands focus to it.
	         if (result.value == 101 || result.value == 97) {
	            if (this.list == 0) {
	               this.listA.setCursor(this.listA.getTopIndex());
	            } else {
	               if (this.list != 1) {
	                  return;
	               }

	               this.listB.setCursor(this.listB.getTopIndex());
	            }
	            this.phase = 101;
	         } else {
	            if (result.value == 98) {
	               if (this.list != 0) {
	                  this.list = 0;
	                  // The widget stack is cleared before the new list is added, so only one list
	                  // is painted and receives keys. Choosing the list already shown does
	                  // nothing.
	                  WidgetStack.getInstance().clear();
	                  this.listA = new ScrollList(this);
	                  this.listA.setup((short) this.profile.leftCount, Utils.fontHeight + 4, true, false, false);
	                  this.listA.setCursorPainter(this);
	                  this.listA.setItemPainter(this);
	                  // Cursor -1 means no row is selected while the strip has focus.
	                  this.listA.setCursor((short) -1);
	                  WidgetStack.getInstance().addWidget(this.listA);
	                  this.phase = 102;
	                  return;
	               }
	            } else if (result.value == 99 && this.list != 1) {
	               this.list = 1;
	               WidgetStack.getInstance().clear();
	               this.listB = new ScrollList(this);
	               this.listB.setup((short) this.profile.rightCount, Utils.fontHeight + 4, true, false, false);
	               this.listB.setCursorPainter(this);
	               this.listB.setItemPainter(this);
	               this.listB.setCursor((short) -1);
	               WidgetStack.getInstance().addWidget(this.listB);
	               this.phase = 102;
	               return;
	            }
	         }
	      } else {
	         if (this.phase == 101) {
	            // Key 3 on the first row returns focus to the strip instead of reaching the list.
	            if (num == 3) {
	               if (this.list == 0) {
	                  if (this.listA.getCursor() == 0) {
	                     this.listA.setCursor((short) -1);
	                     this.phase = 102;
	                     return;
	                  }
	               } else if (this.listB.getCursor() == 0) {
	                  this.listB.setCursor((short) -1);
	                  this.phase = 102;
	                  return;
	               }
	            }

	            if ((result = WidgetStack.getInstance().dispatchKey(num)).code == 1) {
	               if (this.list == 0) {
	                  this.listA.setCursor((short) -1);
	                  this.phase = 102;
	                  return;
	               }

	               this.listB.setCursor((short) -1);
	               this.phase = 102;
	               return;
	            }

	            // Code 0 confirms the row. The id from leftIds or rightIds at the cursor goes to
	            // setChoice with side 0 or 1, and phase 106 then waits for pendingResult.
	            if (result.code == 0) {
	               if (this.list == 0) {
	                  this.profile.pendingResult = false;
	                  this.profile.setChoice((byte) 0, (byte) this.profile.leftIds[this.listA.getCursor()]);
	                  this.phase = 106;
	                  return;
	               }

	               this.profile.pendingResult = false;
	               this.profile.setChoice((byte) 1, (byte) this.profile.rightIds[this.listB.getCursor()]);
	               this.phase = 106;
	               return;
	            }
	         } else if (this.phase == 103 && (MessageBox.getInstance().handleKey(num).code == 1 || MessageBox.getInstance().handleKey(num).code == 0)) {
	            this.phase = 101;
	            return;
	         }
	      }
	   }
	}

	/**
	 * Runs once per tick. In layer 106 it acts only on the first set flag among infoReady,
	 * textReady and dialogPending, clearing that flag so each reply is used once.
	 */
	public final void update() {
		if (super.layer == 106) {
			if (this.profile.infoReady) {
				this.profile.infoReady = false;
			    StringBuffer sb = new StringBuffer();
			    if (this.profile.selectedId == -1) {
			         // Two ideographic spaces indent the first line of the info text.
			         sb.append("\u3000\u3000").append(UiMessages.noOnlineActivityMessage);
			    } else {
			         sb.append("\u3000\u3000").append(this.profile.selectedName);
			    }
			    this.titleBlock = RichText.parse(sb.toString(), Utils.font, 167);
			    this.focus = 0;
			    this.frame = new Rect(21, 48, 198, 222);
			    super.layer = 110;
			    return;
			} else if (this.profile.textReady) {
				this.profile.textReady = false;
			    this.textBlock = RichText.parse(this.profile.messageText, Utils.font, GameConfig.screenWidth - 60);
                // Lines per page come from the screen height less 87 px of chrome, e.g. 320 px
                // with a 16 px font gives 233 / 16 = 14 lines.
                this.itemHeight = (byte)((GameConfig.screenHeight - 56 - 31) / Utils.fontHeight);
			    this.scroll = 0;
			    // Integer division counts only full pages, and render shows pageCount + 1 as the
			    // total.
			    this.pageCount = (byte)(this.textBlock.getLineCount() / this.itemHeight);
			    this.page = 1;
			    
    			UiRenderer.showNotice(Result.fillStrings(UiMessages.PageNavHint, new String[] {GameConfig.backLabel, GameConfig.startLabel}));
			    super.layer = 113;
			    return;
			} else if (this.profile.dialogPending) {
				this.profile.dialogPending = false;
    			UiRenderer.showNotice(Result.fillStrings(UiMessages.activityDetailPrompt, new String[] {GameConfig.tipLabel, GameConfig.titleLabel, GameConfig.optionsLabel}));
			    this.listA = new ScrollList(this);
			    this.listA.setup((short) this.profile.leftCount, Utils.fontHeight + 4, true, false, false);
			    this.listA.setCursorPainter(this);
			    this.listA.setItemPainter(this);
			    this.listA.setCursor((short)-1);
			    WidgetStack.getInstance().addWidget(this.listA);
			    this.list = 0;
			    super.layer = 111;
			    this.phase = 102;
			    return;
			}
		} else if (this.phase == 106) {
			if (this.profile.pendingResult) {
				this.profile.pendingResult = false;
			    MessageBox.getInstance().showError(this.profile.pendingMessage);
			    this.phase = 103;
			    return;
			}
		}
	}

	public final void render(Graphics graphics) {
		// Layer 110 shows a translucent box with a 34 px header image, a centred title and the
		// wrapped info text. Below them sit two buttons, the focused one filled in the brighter
		// colour.
		if (super.layer == 110) {
			UiRenderer.fillTranslucentRect(graphics, this.frame.x, this.frame.y, this.frame.width, this.frame.height, 6311019, 204);
			GraphicsUtil.drawImageClipped(graphics, UiAssets.pickBoxImage, this.frame.x, this.frame.y, 0, 0, 198, 34);
			UiRenderer.drawBorderedBox(graphics, this.frame.x, this.frame.y, this.frame.width, this.frame.height);
			UiRenderer.drawOutlinedText(graphics, UiMessages.activityInfoTitle, 0, GameConfig.halfScreenWidth, this.frame.y + (34 - Utils.fontHeight) / 2, 16776960, 0, 17);
			this.titleBlock.paint(graphics, this.frame.x + 15, this.frame.y + 34 + 2, Utils.fontHeight + 3, 16777215);
			// Each button is as wide as four Chinese characters plus 45 px and is centred
			// horizontally.
			int panelWidth = 45 + Utils.chineseCharWidth * 4;
			int panelX = (GameConfig.screenWidth - panelWidth) >> 1;
			UiAssets.drawPanel(graphics, panelX, 200, panelWidth, 18, this.focus == 0 ? 7232632 : 3219516);
		    if (UiAssets.rechargeImage == null) {
		    	UiAssets.loadRecharge();
		    }

		    // Each button label is a region of rechargeImage: the clip window shows only that
		    // region, and the image is shifted so the wanted part lands inside it.
		    graphics.setClip(GameConfig.halfScreenWidth - 43, 204, 85, 12);
		    graphics.drawImage(UiAssets.rechargeImage, GameConfig.halfScreenWidth - 43 - 110, 113, 20);
			UiAssets.drawPanel(graphics, panelX, 232, panelWidth, 18, this.focus == 1 ? 7232632 : 3219516);
		    graphics.setClip(GameConfig.halfScreenWidth - 43, 237, 81, 12);
		    graphics.drawImage(UiAssets.rechargeImage, GameConfig.halfScreenWidth - 43 - 93, 133, 20);
		    return;
		}

		if (super.layer == 113) {
			UiRenderer.paintBackdrop(graphics, 0);
		    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			UiRenderer.drawPanel(graphics, 13, 29, GameConfig.screenWidth - 26, GameConfig.screenHeight - 69, 1712158);
		    graphics.setColor(16777215);
			// Draws itemHeight lines starting at line scroll.
			this.textBlock.paintRange(graphics, 31, 29 + 6, this.scroll, this.itemHeight, Utils.fontHeight, 16777215);
            int bottomY = GameConfig.screenHeight - 56;
            int midX = GameConfig.screenWidth / 2 - 2;
			UiAssets.drawSlash(graphics, 0, midX, bottomY);
			UiAssets.drawNumGlyph(graphics, 0, this.page, midX - 9, bottomY);
			UiAssets.drawNumGlyph(graphics, 1, this.pageCount + 1, midX + 5, bottomY);
			if (this.page > 1) {
				UiAssets.drawDirArrow(graphics, 2, GameConfig.screenWidth / 2 - 20 - UiAssets.flag, bottomY);
			}

		    if (this.page < this.pageCount + 1) {
		    	UiAssets.drawDirArrow(graphics, 3, GameConfig.screenWidth / 2 + 17 + UiAssets.flag, bottomY);
		    }

		    // UiAssets.phase counts frames, and each time it reaches mode the step level flips
		    // sign. As a result flag swings back and forth, and the page arrows move outward and
		    // inward.
		    ++UiAssets.phase;
		    if (UiAssets.phase == UiAssets.mode) {
		    	UiAssets.level = (byte)(-UiAssets.level);
		    	UiAssets.phase = 0;
		    }

		    UiAssets.flag += UiAssets.level;
		    UiRenderer.drawNotice(graphics);
		    UiAssets.drawHudBars(graphics);
		    return;
		}

		// The strip is drawn highlighted while it has focus (phase 102), then the frame, the list
		// widgets and the notice. The error box follows in phase 103 and the header while a choice
		// is pending.
		if (super.layer == 111 || this.phase == 104) {
			UiRenderer.drawItemStrip(graphics, this.phase == 102);
			UiRenderer.drawPanelFrame(graphics, 8, 24, 224, 254, 6311019, 255);
			
			WidgetStack.getInstance().paintAll(graphics);
            UiRenderer.drawNotice(graphics);
			if (this.phase == 103) {
				MessageBox.getInstance().paint(graphics);
			}

			if (this.phase == 106) {
				UiRenderer.drawHeaderLeft(graphics);
			}
		} else {
			if (super.layer == 106) {
				UiRenderer.drawHeaderLeft(graphics);
			}
		}
	}

	/**
	 * Cursor painter for the lists, which ScrollList calls one row above the first item. It draws
	 * sprite frames 25 and 26 about 94 px apart.
	 */
	public final void draw(Graphics graphics, int x, int y) {
		SpriteSheet sprite = UiAssets.getLineCaption(); 
		sprite.drawRegion(graphics, x - 4 + Utils.font.charWidth('['), y, 25);
		sprite.drawRegion(graphics, x + Utils.font.charWidth('[') + 90, y, 26);
	}

	/**
	 * Item painter for the lists, where the clip leaves an equal x margin on both sides. Each
	 * value holds a hex colour and text split by splitColorTag. The label is drawn in the caller's
	 * colour and the value after it in its own colour, 5 px apart on the right list.
	 */
	public final void drawItem(Graphics graphics, int index, int x, int y) {
		int clipWidth = GameConfig.screenWidth - x * 2;
		graphics.setClip(x, y, GameConfig.screenWidth - x * 2, Utils.fontHeight + 4);
		int offset = 0;
		if (this.list == 1) {
			String[] parts = UiRenderer.splitColorTag(this.profile.rightValues[index]);
			int labelWidth = Utils.font.stringWidth(this.profile.rightLabels[index]);
			int totalWidth = labelWidth + Utils.font.stringWidth(parts[1]) + 5;
			// the selected row scrolls horizontally when it does not fit
			if (this.listB.getCursor() == index) {
				// An overflowing selected row scrolls left 1 px per paint and restarts at
				// clipWidth, the right edge, once it has moved further than its width. For
				// example, totalWidth 200 and clipWidth 180 run scrollX 0, -1, ... -201, then 180.
				// A row that fits resets scrollX to 0, and each list keeps its own scrollX.
				if (totalWidth > clipWidth) {
					this.listB.scrollX--;
					if (-this.listB.scrollX > totalWidth) {
						this.listB.scrollX = clipWidth;
					}

					offset = this.listB.scrollX;
				} else {
					this.listB.scrollX = 0;
				}
			}

			graphics.drawString(this.profile.rightLabels[index], x + offset, y, 20);
			graphics.setColor(Integer.parseInt(parts[0], 16));
			graphics.drawString(parts[1], x + labelWidth + 5 + offset, y, 20);
			return;
		}

		if (this.list == 0) {
			String[] parts = UiRenderer.splitColorTag(this.profile.leftValues[index]);
			int labelWidth = Utils.font.stringWidth(this.profile.leftLabels[index]);
			int totalWidth = labelWidth + Utils.font.stringWidth(parts[1]) + 10;
			// Same scrolling as the right list, but with a 10 px gap between label and value.
			if (this.listA.getCursor() == index) {
				if (totalWidth > clipWidth) {
					this.listA.scrollX--;
					if (-this.listA.scrollX > totalWidth) {
						this.listA.scrollX = clipWidth;
					}

					offset = this.listA.scrollX;
				} else {
					this.listA.scrollX = 0;
				}
			}

			graphics.drawString(this.profile.leftLabels[index], x + offset, y, 20);
			graphics.setColor(Integer.parseInt(parts[0], 16));
			graphics.drawString(parts[1], x + labelWidth + 10 + offset, y, 20);
		}
	}
}
