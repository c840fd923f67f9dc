/*
 * Keeps a doubly linked list of GameObject nodes, using each node's parent as the previous link
 * and its child as the next link, with head, tail and size updated together. Each append, lookup
 * and step variant stores or reads a single payload field of the node (info, counter, icon, layout
 * and so on). A value is therefore read back only through the getter for the field it was appended
 * with. Index lookups, first/last getters and the next/prev steppers all move the shared cursor,
 * so a stepping loop must begin with a getFirst, getLast or indexed call.
 */
import javax.microedition.lcdui.Image;

class LinkedNodeList {
   GameObject head;
   // position left behind by the last lookup or iteration step
   GameObject cursor;
   GameObject tail;
   /**
    * Number of linked nodes. Every index lookup uses it as its upper bound, so each method that
    * adds or drops nodes must change it in step.
    */
   int size;

   int getSize() {
      return this.size;
   }

   GameObject getHead() {
      return this.head;
   }

   GameObject getTail() {
      return this.tail;
   }

   GameObject getCursor() {
      return this.cursor;
   }

   LinkedNodeList() {
      this.reset();
   }

   void clear() {
      this.clearNodes();
   }

   /**
    * Only drops the list's own references; nodes still held elsewhere keep whatever parent and
    * child links they had.
    */
   void reset() {
      this.head = null;
      this.tail = null;
      this.cursor = null;
      this.size = 0;
   }

   /**
    * Links a fresh node after the current tail, or makes it both head and tail when the list is
    * empty, and returns the new size: appending to a list of 2 returns 3. The other append methods
    * follow the same steps and differ only in which node field receives the value.
    */
   int appendLayout(MenuItemLayout value) {
      GameObject node;
      (node = new GameObject()).layout = value;
      node.parent = this.tail;
      node.child = null;
      if (this.tail != null) {
         this.tail.child = node;
      } else {
         this.head = node;
      }

      this.tail = node;
      return ++this.size;
   }

   int appendValue(Counter value) {
      GameObject node;
      (node = new GameObject()).counter = value;
      node.parent = this.tail;
      node.child = null;
      if (this.tail != null) {
         this.tail.child = node;
      } else {
         this.head = node;
      }

      this.tail = node;
      return ++this.size;
   }

   int appendImage(Image value) {
      GameObject node;
      (node = new GameObject()).icon = value;
      node.parent = this.tail;
      node.child = null;
      if (this.tail != null) {
         this.tail.child = node;
      } else {
         this.head = node;
      }

      this.tail = node;
      return ++this.size;
   }

   int appendTarget(ClickTarget value) {
      GameObject node;
      (node = new GameObject()).clickTarget = value;
      node.parent = this.tail;
      node.child = null;
      if (this.tail != null) {
         this.tail.child = node;
      } else {
         this.head = node;
      }

      this.tail = node;
      return ++this.size;
   }

   int appendPackSlot(PackSlot value) {
      GameObject node;
      (node = new GameObject()).body = value;
      node.parent = this.tail;
      node.child = null;
      if (this.tail != null) {
         this.tail.child = node;
      } else {
         this.head = node;
      }

      this.tail = node;
      return ++this.size;
   }

   int appendBlock(DataBlock value) {
      GameObject node;
      (node = new GameObject()).block = value;
      node.parent = this.tail;
      node.child = null;
      if (this.tail != null) {
         this.tail.child = node;
      } else {
         this.head = node;
      }

      this.tail = node;
      return ++this.size;
   }

   int appendString(String value) {
      GameObject node;
      (node = new GameObject()).name = value;
      node.parent = this.tail;
      node.child = null;
      if (this.tail != null) {
         this.tail.child = node;
      } else {
         this.head = node;
      }

      this.tail = node;
      return ++this.size;
   }

   int appendBox(BoundsBox value) {
      GameObject node;
      (node = new GameObject()).view = value;
      node.parent = this.tail;
      node.child = null;
      if (this.tail != null) {
         this.tail.child = node;
      } else {
         this.head = node;
      }

      this.tail = node;
      return ++this.size;
   }

   int appendHolder(ObstacleHolder value) {
      GameObject node;
      (node = new GameObject()).holder = value;
      node.parent = this.tail;
      node.child = null;
      if (this.tail != null) {
         this.tail.child = node;
      } else {
         this.head = node;
      }

      this.tail = node;
      return ++this.size;
   }

   int appendSpan(Span value) {
      GameObject node;
      (node = new GameObject()).state = value;
      node.parent = this.tail;
      node.child = null;
      if (this.tail != null) {
         this.tail.child = node;
      } else {
         this.head = node;
      }

      this.tail = node;
      return ++this.size;
   }

   int appendPlayerState(PlayerState value) {
      GameObject node;
      (node = new GameObject()).playerState = value;
      node.parent = this.tail;
      node.child = null;
      if (this.tail != null) {
         this.tail.child = node;
      } else {
         this.head = node;
      }

      this.tail = node;
      return ++this.size;
   }

   int appendItem(ItemInfo value) {
      GameObject node;
      (node = new GameObject()).info = value;
      node.parent = this.tail;
      node.child = null;
      if (this.tail != null) {
         this.tail.child = node;
      } else {
         this.head = node;
      }

      this.tail = node;
      return ++this.size;
   }

   /**
    * Mirror of the append steps at the front: the old head gains the new node as its parent, and
    * on an empty list the node also becomes the tail. Returns the new size.
    */
   int prependItem(ItemInfo value) {
      GameObject node;
      (node = new GameObject()).info = value;
      node.parent = null;
      node.child = this.head;
      if (this.head != null) {
         this.head.parent = node;
      } else {
         this.tail = node;
      }

      this.head = node;
      return ++this.size;
   }

   /**
    * Returns the new node instead of the size, so it can later serve as an anchor for
    * insertAfterNode, insertBeforeNode or removeNode.
    */
   GameObject prependNode(ItemInfo value) {
      GameObject node;
      (node = new GameObject()).info = value;
      node.parent = null;
      node.child = this.head;
      if (this.head != null) {
         this.head.parent = node;
      } else {
         this.tail = node;
      }

      this.head = node;
      ++this.size;
      return node;
   }

   GameObject appendNode(ItemInfo value) {
      GameObject node;
      (node = new GameObject()).info = value;
      node.parent = this.tail;
      node.child = null;
      if (this.tail != null) {
         this.tail.child = node;
      } else {
         this.head = node;
      }

      this.tail = node;
      ++this.size;
      return node;
   }

   /**
    * An index outside 0..size-1 falls back to appending at the tail instead of failing. The nodeAt
    * lookup also leaves the cursor on the anchor.
    */
   void insertAfterIndex(ItemInfo item, int index) {
      GameObject anchor;
      if ((anchor = this.nodeAt(index)) != null) {
         GameObject node;
         (node = new GameObject()).info = item;
         this.linkAfter(node, anchor);
         ++this.size;
      } else {
         this.appendItem(item);
      }
   }

   /**
    * A null anchor appends. Otherwise the anchor must belong to this list, because linkAfter
    * rewrites its links and may move this list's tail.
    */
   void insertAfterNode(ItemInfo item, GameObject anchor) {
      if (anchor != null) {
         GameObject node;
         (node = new GameObject()).info = item;
         this.linkAfter(node, anchor);
         ++this.size;
      } else {
         this.appendItem(item);
      }
   }

   /**
    * Same fallback as insertAfterIndex. When the anchor is the head, linkBefore makes the new node
    * the head.
    */
   void insertBeforeIndex(ItemInfo item, int index) {
      GameObject anchor;
      if ((anchor = this.nodeAt(index)) != null) {
         GameObject node;
         (node = new GameObject()).info = item;
         this.linkBefore(node, anchor);
         ++this.size;
      } else {
         this.appendItem(item);
      }
   }

   void insertBeforeNode(ItemInfo item, GameObject anchor) {
      if (anchor != null) {
         GameObject node;
         (node = new GameObject()).info = item;
         this.linkBefore(node, anchor);
         ++this.size;
      } else {
         this.appendItem(item);
      }
   }

   /**
    * Out-of-range indexes are ignored. Afterwards the cursor rests on the removed node's
    * successor, or is null when the tail was removed.
    */
   void removeAt(int index) {
      if (index < 0 || index >= this.size) {
         return;
      }

      // positions the cursor on the node to remove
      this.getItemAt(index);
      GameObject next = this.unlinkNode(this.cursor);
      this.cursor = next;
      --this.size;
   }

   /**
    * The cursor is moved only when it pointed at the removed node. The node must be linked into
    * this list, since size is decremented without any check.
    */
   void removeNode(GameObject node) {
      GameObject next = this.unlinkNode(node);
      if (node == this.cursor) {
         this.cursor = next;
      }

      --this.size;
   }

   /**
    * Walks head forward until it falls off the end, then reset clears tail, cursor and size; the
    * nodes' own links are left as they were.
    */
   void clearNodes() {
      if (this.head != null) {
         while (this.head != null) {
            this.head = this.head.child;
         }

         this.reset();
      }
   }

   /**
    * Only the info fields are exchanged. The nodes stay in place and their other payload fields do
    * not move, and nothing happens if either index is out of range.
    */
   void swapItems(int firstIndex, int secondIndex) {
      GameObject firstNode = this.nodeAt(firstIndex);
      GameObject secondNode = this.nodeAt(secondIndex);
      if (firstNode != null && secondNode != null) {
         ItemInfo item = firstNode.info;
         firstNode.info = secondNode.info;
         secondNode.info = item;
      }
   }

   // moves count nodes starting at start so that they follow the node at targetIndex
   void spliceRange(int start, int targetIndex, int count) {
      GameObject first = this.nodeAt(start);
      GameObject target = this.nodeAt(targetIndex);
      GameObject last = this.nodeAt(start + (count - 1));
      // The range is first cut out by joining first's predecessor to last's successor, updating
      // head or tail when the range sat at an end. It is then spliced in after target, and size is
      // unchanged. For example, in A B C D E with start 1, count 2 and target 3, B C are cut to
      // leave A D E and then linked after D, giving A D B C E.
      if (first != null && target != null && last != null) {
         if (first.parent != null) {
            first.parent.child = last.child;
         } else {
            this.head = last.child;
         }

         if (last.child != null) {
            last.child.parent = first.parent;
         } else {
            this.tail = first.parent;
         }

         if (target.child != null) {
            target.child.parent = last;
         } else {
            this.tail = last;
         }

         last.child = target.child;
         target.child = first;
         first.parent = target;
      }
   }

   /**
    * Bridges the node's neighbours, fixes head or tail when the node was at an end, and returns
    * the successor (null for the tail). The node's own parent and child are left intact and size
    * is not changed, so callers either decrement size or relink the node.
    */
   GameObject unlinkNode(GameObject node) {
      GameObject next = null;
      if (node.parent != null) {
         node.parent.child = node.child;
      } else {
         this.head = node.child;
      }

      if (node.child != null) {
         node.child.parent = node.parent;
         next = node.child;
      } else {
         this.tail = node.parent;
      }

      return next;
   }

   // links node directly in front of anchor
   void linkBefore(GameObject node, GameObject anchor) {
      // Linking a node in front of itself would make it its own neighbour, so that case does
      // nothing. Size is never changed here; callers adjust it.
      if (node == anchor) {
         return;
      }

      node.child = anchor;
      node.parent = anchor.parent;
      if (anchor.parent != null) {
         anchor.parent.child = node;
      } else {
         this.head = node;
      }

      anchor.parent = node;
   }

   /**
    * When the anchor was the tail the new node becomes the tail; size is left to the caller.
    */
   void linkAfter(GameObject node, GameObject anchor) {
      node.parent = anchor;
      node.child = anchor.child;
      if (anchor.child != null) {
         anchor.child.parent = node;
      } else {
         this.tail = node;
      }

      anchor.child = node;
   }

   /**
    * Walks index child links from the head and overwrites that node's info; an out-of-range index
    * is ignored.
    */
   void setItemAt(int index, ItemInfo item) {
      if (index >= 0 && index < this.size) {
         this.cursor = this.head;

         for(int i = 0; i < index; ++i) {
            this.cursor = this.cursor.child;
         }

         this.cursor.info = item;
      }
   }

   /**
    * Walks index child links from the head and leaves the cursor on the found node, so nextItem
    * and prevItem can continue from there. An out-of-range index returns null and leaves the
    * cursor as it was.
    */
   ItemInfo getItemAt(int index) {
      if (index >= 0 && index < this.size) {
         if (this.head != null) {
            this.cursor = this.head;
         } else {
            this.cursor = new GameObject();
         }

         for(int i = 0; i < index; ++i) {
            this.cursor = this.cursor.child;
         }

         return this.cursor.info;
      } else {
         return null;
      }
   }

   /**
    * Same walk as getItemAt, but returns the counter field; the other get*At methods differ only
    * in which field they read.
    */
   Counter getValueAt(int index, Counter ignored) {
      if (index >= 0 && index < this.size) {
         this.cursor = this.head;

         for(int i = 0; i < index; ++i) {
            this.cursor = this.cursor.child;
         }

         return this.cursor.counter;
      } else {
         return null;
      }
   }

   String getStringAt(int index, String ignored) {
      if (index >= 0 && index < this.size) {
         this.cursor = this.head;

         for(int i = 0; i < index; ++i) {
            this.cursor = this.cursor.child;
         }

         return this.cursor.name;
      } else {
         return null;
      }
   }

   Image getImageAt(int index, Image ignored) {
      if (index >= 0 && index < this.size) {
         this.cursor = this.head;

         for(int i = 0; i < index; ++i) {
            this.cursor = this.cursor.child;
         }

         return this.cursor.icon;
      } else {
         return null;
      }
   }

   MenuItemLayout getLayoutAt(int index, MenuItemLayout ignored) {
      if (index >= 0 && index < this.size) {
         if (this.head != null) {
            this.cursor = this.head;
         } else {
            this.cursor = new GameObject();
         }

         for(int i = 0; i < index; ++i) {
            this.cursor = this.cursor.child;
         }

         return this.cursor.layout;
      } else {
         return null;
      }
   }

   ClickTarget getTargetAt(int index, ClickTarget ignored) {
      if (index >= 0 && index < this.size) {
         this.cursor = this.head;

         for(int i = 0; i < index; ++i) {
            this.cursor = this.cursor.child;
         }

         return this.cursor.clickTarget;
      } else {
         return null;
      }
   }

   PackSlot getPackSlotAt(int index, PackSlot ignored) {
      if (index >= 0 && index < this.size) {
         if (this.head != null) {
            this.cursor = this.head;
         } else {
            this.cursor = new GameObject();
         }

         for(int i = 0; i < index; ++i) {
            this.cursor = this.cursor.child;
         }

         return this.cursor.body;
      } else {
         return null;
      }
   }

   BoundsBox getBoxAt(int index, BoundsBox ignored) {
      if (index >= 0 && index < this.size) {
         this.cursor = this.head;

         for(int i = 0; i < index; ++i) {
            this.cursor = this.cursor.child;
         }

         return this.cursor.view;
      } else {
         return null;
      }
   }

   Span getSpanAt(int index, Span ignored) {
      if (index >= 0 && index < this.size) {
         this.cursor = this.head;

         for(int i = 0; i < index; ++i) {
            this.cursor = this.cursor.child;
         }

         return this.cursor.state;
      } else {
         return null;
      }
   }

   ObstacleHolder getHolderAt(int index, ObstacleHolder ignored) {
      if (index >= 0 && index < this.size) {
         this.cursor = this.head;

         for(int i = 0; i < index; ++i) {
            this.cursor = this.cursor.child;
         }

         return this.cursor.holder;
      } else {
         return null;
      }
   }

   PlayerState getPlayerStateAt(int index, PlayerState ignored) {
      if (index >= 0 && index < this.size) {
         this.cursor = this.head;

         for(int i = 0; i < index; ++i) {
            this.cursor = this.cursor.child;
         }

         return this.cursor.playerState;
      } else {
         return null;
      }
   }

   /**
    * Backs every index-based structural method, so each of them also moves the cursor. Cost grows
    * with the index, since the walk always starts at the head.
    */
   GameObject nodeAt(int index) {
      if (index >= 0 && index < this.size) {
         this.cursor = this.head;

         for(int i = 0; i < index; ++i) {
            this.cursor = this.cursor.child;
         }

         return this.cursor;
      } else {
         return null;
      }
   }

   /**
    * Compares by reference and returns the first match, so for items X Y X a search for X gives 0.
    * It steps with getNext, so the cursor is not moved, and returns -1 for an empty list or when
    * nothing matches.
    */
   int indexOfItem(ItemInfo item) {
      GameObject node;
      if ((node = this.getHead()) == null) {
         return -1;
      } else {
         int index = 0;

         do {
            if (node.info == item) {
               return index;
            }

            ++index;
         } while((node = this.getNext(node)) != null);

         return -1;
      }
   }

   /**
    * A node with no parent is already the head, so nothing happens. Otherwise it is unlinked from
    * its place and relinked in front of the old head, and size is unchanged.
    */
   void moveToFront(GameObject node) {
      if (node.parent != null) {
         node.parent.child = node.child;
         if (node.child != null) {
            node.child.parent = node.parent;
         } else {
            this.tail = node.parent;
         }

         node.parent = null;
         node.child = this.head;
         if (this.head != null) {
            this.head.parent = node;
         } else {
            this.tail = node;
         }

         this.head = node;
      }
   }

   void moveToFrontAt(int index) {
      GameObject node;
      if ((node = this.nodeAt(index)) == null) {
         return;
      }

      this.moveToFront(node);
   }

   /**
    * A node with no child is already the tail and is left alone. Otherwise it is unlinked and
    * relinked after the old tail, and size is unchanged.
    */
   void moveToBack(GameObject node) {
      if (node.child != null) {
         node.child.parent = node.parent;
         if (node.parent != null) {
            node.parent.child = node.child;
         } else {
            this.head = node.child;
         }

         node.parent = this.tail;
         node.child = null;
         if (this.tail != null) {
            this.tail.child = node;
         } else {
            this.head = node;
         }

         this.tail = node;
      }
   }

   void moveToBackAt(int index) {
      this.moveToBack(this.nodeAt(index));
   }

   /**
    * Both lookups run before any relinking, so both indexes refer to positions in the unchanged
    * list. For example, in A B C D with index 3 and anchorIndex 1 the result is A D B C.
    */
   void moveBeforeIndex(int index, int anchorIndex) {
      GameObject anchor = this.nodeAt(anchorIndex);
      GameObject node = this.nodeAt(index);
      if (anchor != null && node != null && node != anchor) {
         this.unlinkNode(node);
         this.linkBefore(node, anchor);
      }
   }

   /**
    * Unlinks the node and relinks it in front of anchor. Both nodes must be in this list, and size
    * stays the same.
    */
   void moveBeforeNode(GameObject node, GameObject anchor) {
      if (node == anchor) {
         return;
      }

      this.unlinkNode(node);
      this.linkBefore(node, anchor);
   }

   /**
    * Moves the node at index to just after the anchor node: in A B C D with index 0 and
    * anchorIndex 2 the result is B C A D.
    */
   void linkAfterIndex(int index, int anchorIndex) {
      GameObject anchor = this.nodeAt(anchorIndex);
      GameObject node = this.nodeAt(index);
      if (anchor != null && node != null && node != anchor) {
         this.unlinkNode(node);
         this.linkAfter(node, anchor);
      }
   }

   GameObject getPrev(GameObject node) {
      return node == null ? null : node.parent;
   }

   GameObject getNext(GameObject node) {
      return node == null ? null : node.child;
   }

   /**
    * Places the cursor on the head so that nextItem can walk forward. An empty list returns null
    * and leaves the cursor unchanged.
    */
   ItemInfo getFirstItem() {
      if (this.head == null) {
         return null;
      }

      this.cursor = this.head;
      return this.cursor.info;
   }

   Counter getFirstValue(Counter ignored) {
      if (this.head == null) {
         return null;
      }

      this.cursor = this.head;
      return this.cursor.counter;
   }

   PackSlot getLastPackSlot(PackSlot ignored) {
      if (this.tail == null) {
         return null;
      }

      this.cursor = this.tail;
      return this.cursor.body;
   }

   PackSlot getFirstPackSlot(PackSlot ignored) {
      if (this.head == null) {
         return null;
      }

      this.cursor = this.head;
      return this.cursor.body;
   }

   Image getFirstImage(Image ignored) {
      if (this.head == null) {
         return null;
      }

      this.cursor = this.head;
      return this.cursor.icon;
   }

   MenuItemLayout getFirstLayout(MenuItemLayout ignored) {
      if (this.head == null) {
         return null;
      }

      this.cursor = this.head;
      return this.cursor.layout;
   }

   ClickTarget getFirstTarget(ClickTarget ignored) {
      if (this.head == null) {
         return null;
      }

      this.cursor = this.head;
      return this.cursor.clickTarget;
   }

   Span getFirstSpan(Span ignored) {
      if (this.head == null) {
         return null;
      }

      this.cursor = this.head;
      return this.cursor.state;
   }

   BoundsBox getFirstBox(BoundsBox ignored) {
      if (this.head == null) {
         return null;
      }

      this.cursor = this.head;
      return this.cursor.view;
   }

   /**
    * Unlike the other getFirst methods, which return null on an empty list, this one returns its
    * argument.
    */
   ObstacleHolder getFirstHolder(ObstacleHolder fallback) {
      if (this.head == null) {
         return fallback;
      } else {
         this.cursor = this.head;
         return this.cursor.holder;
      }
   }

   PlayerState getFirstPlayerState(PlayerState ignored) {
      if (this.head == null) {
         return null;
      }

      this.cursor = this.head;
      return this.cursor.playerState;
   }

   DataBlock getFirstBlock(DataBlock ignored) {
      if (this.head == null) {
         return null;
      }

      this.cursor = this.head;
      return this.cursor.block;
   }

   /**
    * Places the cursor on the tail so that prevItem can walk backward.
    */
   ItemInfo getLastItem() {
      if (this.tail == null) {
         return null;
      }

      this.cursor = this.tail;
      return this.cursor.info;
   }

   Span getLastSpan(Span ignored) {
      if (this.tail == null) {
         return null;
      }

      this.cursor = this.tail;
      return this.cursor.state;
   }

   ObstacleHolder getLastHolder(ObstacleHolder ignored) {
      if (this.tail == null) {
         return null;
      }

      this.cursor = this.tail;
      return this.cursor.holder;
   }

   BoundsBox getLastBox(BoundsBox ignored) {
      if (this.tail == null) {
         return null;
      }

      this.cursor = this.tail;
      return this.cursor.view;
   }

   Counter getLastValue(Counter ignored) {
      if (this.tail == null) {
         return null;
      }

      this.cursor = this.tail;
      return this.cursor.counter;
   }

   /**
    * Steps the cursor forward and reads the view field. Stepping past the tail sets the cursor to
    * null, and from then on every step returns null until a lookup sets the cursor again.
    */
   BoundsBox nextBox(BoundsBox ignored) {
      if (this.cursor != null) {
         this.cursor = this.cursor.child;
         return this.cursor != null ? this.cursor.view : null;
      } else {
         return null;
      }
   }

   /**
    * When there is no cursor, it becomes a blank node that is not linked into the list, and that
    * node's info is returned.
    */
   ItemInfo cursorItem() {
      if (this.cursor == null) {
         this.cursor = new GameObject();
      }

      return this.cursor.info;
   }

   /**
    * Steps the cursor backward. Stepping past the head leaves the cursor null, which ends any
    * further prev or next stepping.
    */
   ItemInfo prevItem() {
      if (this.cursor != null) {
         this.cursor = this.cursor.parent;
         return this.cursor != null ? this.cursor.info : null;
      } else {
         return null;
      }
   }

   Span prevSpan(Span ignored) {
      if (this.cursor != null) {
         this.cursor = this.cursor.parent;
         return this.cursor != null ? this.cursor.state : null;
      } else {
         return null;
      }
   }

   Counter prevValue(Counter ignored) {
      if (this.cursor != null) {
         this.cursor = this.cursor.parent;
         return this.cursor != null ? this.cursor.counter : null;
      } else {
         return null;
      }
   }

   ObstacleHolder prevHolder(ObstacleHolder ignored) {
      if (this.cursor != null) {
         this.cursor = this.cursor.parent;
         return this.cursor != null ? this.cursor.holder : null;
      } else {
         return null;
      }
   }

   MenuItemLayout nextLayout(MenuItemLayout ignored) {
      if (this.cursor != null) {
         this.cursor = this.cursor.child;
         return this.cursor != null ? this.cursor.layout : null;
      } else {
         return null;
      }
   }

   Image nextImage(Image ignored) {
      if (this.cursor != null) {
         this.cursor = this.cursor.child;
         return this.cursor != null ? this.cursor.icon : null;
      } else {
         return null;
      }
   }

   PackSlot nextPackSlot(PackSlot ignored) {
      if (this.cursor != null) {
         this.cursor = this.cursor.child;
         return this.cursor != null ? this.cursor.body : null;
      } else {
         return null;
      }
   }

   ClickTarget nextTarget(ClickTarget ignored) {
      if (this.cursor != null) {
         this.cursor = this.cursor.child;
         return this.cursor != null ? this.cursor.clickTarget : null;
      } else {
         return null;
      }
   }

   PlayerState nextPlayerState(PlayerState ignored) {
      if (this.cursor != null) {
         this.cursor = this.cursor.child;
         return this.cursor != null ? this.cursor.playerState : null;
      } else {
         return null;
      }
   }

   ObstacleHolder nextHolder(ObstacleHolder ignored) {
      if (this.cursor != null) {
         this.cursor = this.cursor.child;
         return this.cursor != null ? this.cursor.holder : null;
      } else {
         return null;
      }
   }

   Span nextSpan(Span ignored) {
      if (this.cursor != null) {
         this.cursor = this.cursor.child;
         return this.cursor != null ? this.cursor.state : null;
      } else {
         return null;
      }
   }

   ItemInfo nextItem() {
      if (this.cursor != null) {
         this.cursor = this.cursor.child;
         return this.cursor != null ? this.cursor.info : null;
      } else {
         return null;
      }
   }

   Counter nextValue(Counter ignored) {
      if (this.cursor != null) {
         this.cursor = this.cursor.child;
         return this.cursor != null ? this.cursor.counter : null;
      } else {
         return null;
      }
   }

   ItemInfo itemOf(GameObject node) {
      return node == null ? null : node.info;
   }

   // cuts count nodes starting at start out of the list (everything to the end if count
   // is not positive or runs past the end) and returns how many were removed
   int detachRange(int start, int count, GameObject ignored) {
      // A negative start or count returns -1, as does a start at or past size.
      if (start >= 0 && count >= 0) {
         GameObject first;
         if ((first = this.nodeAt(start)) == null) {
            return -1;
         } else {
            // The cursor is cleared because it may point into the range being detached.
            this.cursor = null;
            int removed = count;
            // This is the tail case. With size 5, start 3 and a count of 0 (or any count reaching
            // index 5), removed becomes 2, node 2 becomes the tail and size drops to 3.
            if (count <= 0 || start + count >= this.size) {
               this.tail = first.parent;
               removed = this.size - start;
               this.size -= removed;
               if (start <= 0) {
                  this.head = null;
               } else {
                  first.parent.child = null;
               }

               // The detached nodes keep their child links among themselves, so the chain from
               // first can later be passed to insertList.
               first.parent = null;
            } else {
               // Here start + count < size, so last always has a successor to rejoin. For example,
               // with size 5, start 1 and count 2, nodes 1 and 2 are cut out, node 0 is linked to
               // node 3, and 2 is returned.
               GameObject last = this.nodeAt(start + count - 1);
               if (start > 0) {
                  first.parent.child = last.child;
                  last.child.parent = first.parent;
                  last.child = null;
                  first.parent = null;
               } else {
                  this.head = last.child;
                  last.child = null;
               }

               this.size -= removed;
            }

            return removed;
         }
      } else {
         return -1;
      }
   }

   // links a chain of count nodes beginning at first after (or before) the node at index
   boolean insertList(int index, int count, GameObject first, boolean after) {
      // Walks count - 1 child links from first to find the chain's last node. A chain shorter than
      // count returns false before anything is changed.
      GameObject last = first;

      for(int i = 1; i < count; ++i) {
         last = last.child;
         if (last == null) {
            return false;
         }
      }

      // An empty list accepts only index 0, and the chain becomes the whole list with size set to
      // count.
      if (0 == this.size && 0 == index) {
         this.head = first;
         this.tail = last;
         this.size = count;
         return true;
      } else if (index >= 0 && index < this.size) {
         // Raising size before nodeAt is harmless, since index is already below the old size.
         this.size += count;
         GameObject anchor = this.nodeAt(index);
         // With after set, the chain goes between the anchor and its old successor; otherwise it
         // goes between the old predecessor and the anchor, and head or tail is updated at an end.
         // For example, inserting X Y with count 2 after index 0 of A B gives A X Y B.
         if (after) {
            last.child = anchor.child;
            anchor.child = first;
            first.parent = anchor;
            if (last.child != null) {
               last.child.parent = last;
            } else {
               this.tail = last;
            }
         } else {
            first.parent = anchor.parent;
            anchor.parent = last;
            last.child = anchor;
            if (first.parent != null) {
               first.parent.child = first;
            } else {
               this.head = first;
            }
         }

         return true;
      } else {
         return false;
      }
   }
}
