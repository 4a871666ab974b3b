package com.privatix.tetris;
// SKELETON: compiles only; the real class replaces this file.
public final class StoryMode {
    public static final Stage[] STAGES = new Stage[0];
    public static final class Stage {
        public final boolean boss = false;
        public String chapter(boolean en) { throw new UnsupportedOperationException(); }
        public String foe(boolean en) { throw new UnsupportedOperationException(); }
        public String foeTitle(boolean en) { throw new UnsupportedOperationException(); }
        public String[] intro(boolean en) { throw new UnsupportedOperationException(); }
        public String[] win(boolean en) { throw new UnsupportedOperationException(); }
    }
}
