/*
 * Enumerates the icon kinds that components can name; the entries carry no data or drawing logic,
 * so only their names and declaration order distinguish them.
 */
package com.example.valvirix.ui.components

enum class AppIconKind {
    Person, Lock, Server, Hash, Eye, EyeOff, Check, Globe, Warning, ArrowRight, Play,
    Help, Link, Shield, Tag, Home, Live, Movie, Series, Bell, Search, Pause, ChevronLeft,
    ChevronRight, Replay10, Forward10, SkipPrev, SkipNext, Menu, Cast, Pip, Gear, Close,
    Exit, FastForward, Brightness, Volume, VolumeMute, Minimize, ListRows, LockOpen, LiveDot, Minus, Plus,
    Heart, HeartOutline, Download, Sparkle, Grid, Trending, Kid, Expand,
    Refresh, Info, Bolt, Logout, Folder, Star, Sync, Palette, Ban
}
