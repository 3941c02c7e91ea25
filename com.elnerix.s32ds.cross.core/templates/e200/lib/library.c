int library_version(void)
{
	return 1;
}
