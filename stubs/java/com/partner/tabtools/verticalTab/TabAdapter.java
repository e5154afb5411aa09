// Stand-in for the VerticalTabLayout library's TabAdapter (not served here): what each tab shows.
package com.partner.tabtools.verticalTab;

public interface TabAdapter {
    int getCount();

    TabView.TabBadge getBadge(int position);

    TabView.TabIcon getIcon(int position);

    TabView.TabTitle getTitle(int position);

    int getBackground(int position);
}
